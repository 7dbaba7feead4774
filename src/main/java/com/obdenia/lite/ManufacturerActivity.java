/*
 * Shows one recommended shaft's specs and the dealers that sell it, and lets the user call, map or
 * open the website of a dealer. The shaft is found by the index extra within the model's
 * recommendations for the active session's shaft type, and each handler repeats that lookup, so
 * all of them see the shaft the adapter lists. Tapping a dealer row opens a popup holding only the
 * actions that dealer has data for, and the row position is kept in dealerIndex so the menu
 * callback can find the dealer again.
 */
package com.obdenia.lite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obdenia.model.Dealer;
import com.obdenia.model.MGSModel;
import com.obdenia.model.Shaft;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * PopupMenu, used below, is available from API level 11 (Honeycomb).
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ManufacturerActivity extends Activity implements AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener {

	public static final String LOGTAG = "mgs-manufacturer-activity";
	
	/**
	 * Each option's ordinal is used as its popup menu item id and turned back into the option with
	 * values() in onMenuItemClick.
	 */
	private enum PopupOptions {PHONE, MAP, WEBSITE};
	
	private MGSModel model 	= null;
	private ManufacturerListAdapter adapter = null;
	private ListView list = null;
	private int dealerIndex = -1;
	private int shaftIndex = -1;
	
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manufacturer);
        
		ImageButton helpButton = (ImageButton) findViewById(R.id.image_button_help);
		helpButton.setVisibility(View.GONE);	
		ImageButton tracmanButton = (ImageButton) findViewById(R.id.image_button_tracman);
		tracmanButton.setVisibility(View.GONE);
		
		
        model = MGSModel.getInstance();
        list = (ListView) findViewById(R.id.manufacturer_list_view);
        
        
        // Throws if the launching Intent carries no extras; the value indexes the recommendation
        // list for the active shaft type.
        shaftIndex = getIntent().getExtras().getInt("index");
        
        
        
        adapter = new ManufacturerListAdapter(this, shaftIndex);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        
        Shaft shaft = (Shaft) model.recommendation.recommendations[model.getActiveSession().shaftType].get(shaftIndex);
        TextView mfgView = (TextView) findViewById(R.id.textViewManufacturer);
        mfgView.setText(shaft.manufacturer);  
        TextView modelView = (TextView) findViewById(R.id.textViewModel);
        modelView.setText(shaft.name);
        TextView spin = (TextView) findViewById(R.id.textViewShaftSpin);
        spin.setText(shaft.spin);
        TextView weight = (TextView) findViewById(R.id.textViewShaftWeight);
        weight.setText(shaft.weightActual);
        TextView trajectory = (TextView) findViewById(R.id.textViewShaftTrajectory);
        trajectory.setText(shaft.trajectory);
        TextView flex = (TextView) findViewById(R.id.textViewShaftFlex);
        flex.setText(shaft.flex);
        TextView torque = (TextView) findViewById(R.id.textViewShaftTorque);
        torque.setText(shaft.torque);
        TextView msrp = (TextView) findViewById(R.id.textViewShaftMSRP);
        msrp.setText(shaft.msrp);
        
        // Setup the image
		if (shaft.image != null) {
			ImageView imageView = (ImageView) findViewById(R.id.imageViewShaft);
			imageView.setImageBitmap(shaft.image);
		}
       
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.manufacturer, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		
		PopupMenu popupMenu;
		
		popupMenu = new PopupMenu(this, view);
		
		Shaft shaft = (Shaft) model.recommendation.recommendations[model.getActiveSession().shaftType].get(shaftIndex);
		Dealer dealer = shaft.dealers.get(index);
		// An item is added only when its field is non-null and non-empty, so a dealer with none of
		// the three shows an empty popup; the map entry checks lat only, though the map URL also
		// uses lng.
		if ((dealer.phone != null) && (!dealer.phone.equals(""))) popupMenu.getMenu().add(0,PopupOptions.PHONE.ordinal(),0,"Call");
		if ((dealer.lat != null) && (! dealer.lat.equals("")))  popupMenu.getMenu().add(0,PopupOptions.MAP.ordinal(),0,"Map Address");
		if ((dealer.website != null) && (!dealer.website.equals(""))) popupMenu.getMenu().add(0,PopupOptions.WEBSITE.ordinal(),0,"Website");
		
		// List positions match indexes into shaft.dealers because the adapter draws row n from
		// that same Vector.
		this.dealerIndex = index;
		
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.show();
		
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		Shaft shaft = (Shaft) model.recommendation.recommendations[model.getActiveSession().shaftType].get(shaftIndex);
		Dealer dealer = shaft.dealers.get(dealerIndex);
		
		switch (PopupOptions.values()[item.getItemId()]) {
			case PHONE:
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dealer.phone));
				startActivity(callIntent);
			break;
			case MAP:
				try {
					// The query is lat,lng followed by the UTF-8 URL-encoded dealer name in
					// parentheses, for example lat 40.1, lng -75.2 and name Shop One give
					// q=40.1,-75.2(Shop+One).
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + dealer.lat + "," + dealer.lng + "(" + URLEncoder.encode(dealer.name,"UTF-8") + ")"));
					startActivity(mapIntent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			break;
			case WEBSITE:
				Intent  webBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(dealer.website));
				startActivity(webBrowser);				
			break;
		default:
			break;
		}
		
		
		// Returning false reports the click as not consumed; the chosen activity has already been
		// started either way.
		return false;
	}

}

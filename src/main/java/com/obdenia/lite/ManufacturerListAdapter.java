/*
 * Feeds the dealer list for one recommended shaft into a ListView, one row per dealer showing its
 * name and two badge slots. The shaft is resolved once in the constructor from the active
 * session's shaft type and the given index, and its dealers Vector is kept for counting and
 * drawing rows.
 */
package com.obdenia.lite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdenia.model.Dealer;
import com.obdenia.model.MGSModel;
import com.obdenia.model.Shaft;

import java.util.Vector;

public class ManufacturerListAdapter extends BaseAdapter {

	private static final String LOGTAG = "mgs-manufacturer";
	private Activity 		activity;
	private LayoutInflater inflater=null;
	MGSModel model = null;
	private Vector<Dealer> dealers = null;
	private Shaft shaft  =null;

	
    public ManufacturerListAdapter(Activity a, int shaftIndex) {
        activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        model = MGSModel.getInstance();
      
        shaft = (Shaft) model.recommendation.recommendations[model.getActiveSession().shaftType].get(shaftIndex);
        dealers = shaft.dealers;
        
    }
    
	@Override
	public int getCount() {
		
		return dealers.size();
	}

	@Override
	public Object getItem(int position) {
		// A null item and a zero id are returned for every position; ManufacturerActivity looks
		// dealers up by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        // A recycled row view is reused as is, so each field below is set again on every call.
        if (convertView == null) view = inflater.inflate(R.layout.manufacturer_list_row, null);

        // The view with id labelTorque shows the dealer name.
        TextView name 		= (TextView) view.findViewById(R.id.labelTorque);
        ImageView top100 	= (ImageView) view.findViewById(R.id.imageViewTop100);
        ImageView lm 		= (ImageView) view.findViewById(R.id.imageViewLM);
        
        
        Dealer dealer = dealers.get(position);
        name.setText(dealer.name);
        
        if (dealer.isPreferred) {
        	top100.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.top100),45,45,false));
        } else {
        	// The spacer image fills the slot when the flag is false, so a recycled row never
        	// keeps the previous dealer's badge; every badge is decoded and scaled to 45 by 45
        	// pixels on each call.
        	top100.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.spacer),45,45,false));
        }
        if (dealer.hasLm) {
        	lm.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.tm),45,45,false));
        } else {
        	lm.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.spacer),45,45,false));
        }
        
        

        return view;
	}
}

/*
 * Lets the user pick one option for a single session variable, chosen by the index extra, and
 * saves the choice straight into the active session. The list is backed by
 * OptionSelectionListAdapter for that variable, the help button shows the variable's description,
 * and a tap stores the row position, persists the whole session through SessionDataSource and
 * closes the screen.
 */
package com.obdenia.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obdenia.db.SessionDataSource;
import com.obdenia.model.MGSModel;
import com.obdenia.model.Session;

public class OptionSelectionActivity extends Activity implements AdapterView.OnItemClickListener {
	
	static final String LOGTAG	= "mgs-options";
	static final String KEY_OPTIONS = "options";
	static final String KEY_ID = "id";
	static final String KEY_IMAGE =  "image";
	static final String	KEY_NAME	=	"name";
	static final String KEY_OPTION = "option";
	static final String KEY_DESCRIPTION	= "description";

	OptionSelectionListAdapter adapter;
	ListView list;
	
	private MGSModel model; 
	private SessionDataSource sessionDataSource = null;
	private Session session = null;
	/**
	 * Holds the index extra once onCreate has run; it indexes both selectedOptions and
	 * variableDescriptions.
	 */
	private int currentVariable	=	-9999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option_selection);


		ImageButton helpButton = (ImageButton) findViewById(R.id.image_button_help);
		ImageButton tracmanButton = (ImageButton) findViewById(R.id.image_button_tracman);
		tracmanButton.setVisibility(View.GONE);
		sessionDataSource = new SessionDataSource(getApplicationContext());
		model = MGSModel.getInstance();
		
		currentVariable= getIntent().getExtras().getInt("index");
		
		// If the adapter cannot be built, the error is only printed and the list stays empty.
		try {
	 
	         
	        adapter=new OptionSelectionListAdapter(this, currentVariable);
	        list=(ListView)findViewById(R.id.options_list_view);
	        list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(OptionSelectionActivity.this);
				alert.setTitle("Help");

				alert.setMessage(MGSModel.variableDescriptions[currentVariable]);

				alert.setPositiveButton("Okay", null);

				alert.create().show();
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.option_selection, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The row position is the chosen option's index, for example tapping the third row stores
		// 2.
		model.getActiveSession().selectedOptions[currentVariable] = index; 

		// The data source is opened and closed around this single write, so no database handle
		// outlives the tap.
		sessionDataSource.open();
		sessionDataSource.writeSession(model.getActiveSession()); 
		sessionDataSource.close();
		
		finish();
		
	}

}

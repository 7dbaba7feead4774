/*
 * Lets the user view and edit a stored profile, then saves it locally and sends it to a remote
 * service. onCreate loads the User from UserDataSource, or a blank User if none is stored, and
 * fills the text fields and spinners from it. As the user edits, afterTextChanged and
 * onItemSelected copy each change into that same in-memory User. The password is the exception: it
 * is held in its own field. onClickSaveProfile writes the User locally and starts a create or
 * update task, and that task reports back through asyncTaskReturned, which either shows an error
 * dialog or closes the activity.
 */
package com.obdenia.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.obdenia.db.UserDataSource;
import com.obdenia.model.AsyncTaskCallback;
import com.obdenia.model.CreateUserTask;
import com.obdenia.model.UpdateUserTask;
import com.obdenia.model.User;

public class ProfileActivity extends Activity implements TextWatcher, AdapterView.OnItemSelectedListener, AsyncTaskCallback {
    
	private static final String LOGTAG = "mgs-profile";
    User user;
    UserDataSource userDataSource;
    /**
     * Typed password. It is never stored on the User or filled in from it, and is only handed to
     * the remote create or update task.
     */
    private String password = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		ImageButton helpImage = (ImageButton) findViewById(R.id.image_button_help);
		helpImage.setVisibility(View.GONE);
		
		ImageButton tmImage = (ImageButton) findViewById(R.id.image_button_tracman);
		tmImage.setVisibility(View.GONE);
		
		// Load user
		userDataSource = new UserDataSource(this);
		// The data source is opened just for this read and closed straight after;
		// onClickSaveProfile opens it again for the write.
		userDataSource.open();
		user = userDataSource.getUser();
		// With no stored user, a blank User still gives the getters and setters below an object to
		// work on.
		if (user == null) {
			user = new User();
		}
		
		userDataSource.close();
		
		// Populate the fields from the user
		EditText email = (EditText) findViewById(R.id.profileEmail);
		email.setText(user.getEmail());
		// Each watcher is attached after setText, so filling the field does not run
		// afterTextChanged.
		email.addTextChangedListener(this);
		
		EditText age = (EditText) findViewById(R.id.profileAge);
		age.setText(user.getAge());
		age.addTextChangedListener(this);
		
		EditText passwordFld = (EditText) findViewById(R.id.profilePassword);
		// The password field starts empty; only what the user types into it is captured.
		passwordFld.addTextChangedListener(this);
		
		EditText firstName = (EditText) findViewById(R.id.profileFirstName);
		firstName.setText(user.getFirstName());
		firstName.addTextChangedListener(this);
		
		EditText lastName = (EditText) findViewById(R.id.profileLastName);
		lastName.setText(user.getLastName());
		lastName.addTextChangedListener(this);
		
		EditText postalCode = (EditText) findViewById(R.id.profilePostalCode);
		postalCode.setText(user.getPostalCode());
		postalCode.addTextChangedListener(this);
		
		EditText weight = (EditText) findViewById(R.id.profileWeight);
		weight.setText(user.getWeight());
		weight.addTextChangedListener(this);
		
		// Restore the spinner selections from the user
		Spinner heightFt = (Spinner) findViewById(R.id.profileHeightFt);
		// Spinner position 0 means 4 ft, so a stored 6 selects position 2. Anything under 4 is
		// clamped to the first entry, and onItemSelected adds the 4 back.
		heightFt.setSelection(Math.max(user.getHeightFt() - 4, 0));
		heightFt.setOnItemSelectedListener(this);
		
		Spinner country = (Spinner) findViewById(R.id.profileCountry);
		// Country and inches are stored as raw spinner positions, with no offset.
		country.setSelection(user.getCountry());
		country.setOnItemSelectedListener(this);
		
		Spinner heightIn = (Spinner) findViewById(R.id.profileHeightIn);
		heightIn.setSelection(user.getHeightIn());
		heightIn.setOnItemSelectedListener(this);
		
		Spinner gender = (Spinner) findViewById(R.id.profileGender);
		// Gender, handicap and handedness are stored as the decimal string of the spinner
		// position, so they are parsed back into an index here.
		gender.setSelection(Integer.parseInt(user.getGender()));
		gender.setOnItemSelectedListener(this);
		
		Spinner handicap = (Spinner) findViewById(R.id.profileHandicap);
		handicap.setSelection(Integer.parseInt(user.getHandicap()));
		handicap.setOnItemSelectedListener(this);
		
		Spinner handedness = (Spinner) findViewById(R.id.profileHandedness);
		handedness.setSelection(Integer.parseInt(user.getHandedness()));
		handedness.setOnItemSelectedListener(this);
		
		// Listen to the TOS button
		Button tosButton = (Button) findViewById(R.id.tos_button);
		// Opens WebActivity with a button label and a page address passed as extras.
		tosButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				// Launch TOS
				Intent intent = new Intent(ProfileActivity.this, WebActivity.class); 
	    		intent.putExtra("buttonText", "I Accept");
	    		intent.putExtra("url", "http://terms.example/tos.htm");
	    		startActivity(intent);
				
			}
		});

	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile, menu);
		return true;
	}
	
	/**
	 * Writes the User locally before choosing the remote call. The outcome comes back through
	 * asyncTaskReturned because this activity is passed as the callback.
	 */
	public void onClickSaveProfile(View view) {
		
		// Save user locally
		userDataSource.open();
		userDataSource.writeUser(user);
		userDataSource.close();
		
		// A null or empty id means the user has no remote record yet, so it is created; any other
		// id, for example "42", leads to an update.
		if (user.getId() != null && !user.getId().equals("")) {
			// Update user remotely
			UpdateUserTask t = new UpdateUserTask(this, password, this);
			t.execute();
		} else {
			// Create user remotely
			CreateUserTask t = new CreateUserTask(this, password, this);
			t.execute();
		}
		
		
	}

	@Override
	public void afterTextChanged(Editable s) {

		// One watcher serves all seven fields, so the field that changed is taken to be the one
		// with focus, not found from the Editable.
		switch (getCurrentFocus().getId()) {
		
		case R.id.profileEmail:
			user.setEmail(s.toString());
			break;
		case R.id.profilePassword:
			password = s.toString();
			break;
		case R.id.profilePostalCode:
			user.setPostalCode(s.toString());
			break;
		case R.id.profileFirstName:
			user.setFirstName(s.toString());
			break;
		case R.id.profileLastName:
			user.setLastName(s.toString());
			break;
		case R.id.profileAge:
			user.setAge(s.toString());
			break;
		case R.id.profileWeight:
			user.setWeight(s.toString());
			break;
		}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		// The spinners are told apart by the parent view's id, and each position is turned into
		// the form the User stores.
		switch (parent.getId()) {
		
		case R.id.profileCountry:
			user.setCountry(pos);
			break;
		case R.id.profileHeightFt:
			// Reverses the 4 ft offset from onCreate: position 2 becomes 6.
			user.setHeightFt(pos + 4);
			break;
		case R.id.profileHeightIn:
			user.setHeightIn(pos);
			break;
		case R.id.profileHandicap:
			// Stored as strings to match the Integer.parseInt calls in onCreate.
			user.setHandicap(Integer.toString(pos));
			break;
		case R.id.profileGender:
			user.setGender(Integer.toString(pos));
			break;
		case R.id.profileHandedness:
			user.setHandedness(Integer.toString(pos));
			break;
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void asyncTaskReturned(Boolean returnedWithError, String errorMessage) {
		
		// On error the dialog cannot be dismissed except through Okay, and the activity stays open
		// so the user can save again.
		if (returnedWithError) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Error");
			alertDialogBuilder
				.setMessage(errorMessage)
				.setCancelable(false)
				.setNegativeButton("Okay",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			// On success the activity closes, returning to the previous screen.
			this.finish();
		}
		
	}

}

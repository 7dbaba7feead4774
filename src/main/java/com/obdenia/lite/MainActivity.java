/*
 * Launcher screen: two buttons open the fittings list and the profile. A stored user is looked up
 * in onCreate, to open the sign-in screen when none exists, and again in each onResume, to copy
 * its id into the shared model.
 */
package com.obdenia.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdenia.db.UserDataSource;
import com.obdenia.model.MGSModel;
import com.obdenia.model.User;

/**
 * The launcher. Opens the sign-in screen when no user is stored, and leads to the fittings and
 * the profile.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button recommendationsButton = (Button) findViewById(R.id.recommendationsButton);
		recommendationsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SessionsActivity.class));
			}
		});

		Button profileButton = (Button) findViewById(R.id.profileButton);
		profileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ProfileActivity.class));
			}
		});

		// This is checked only on creation, so returning from sign-in does not open it again;
		// onResume then picks up the user that sign-in stored.
		if (loadUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = loadUser();
		if (user != null) {
			MGSModel.getInstance().userId = user.getId();
		}
	}

	private User loadUser() {
		// A data source is opened and closed on every call, so no connection is held between
		// lifecycle steps.
		UserDataSource userDataSource = new UserDataSource(this);
		userDataSource.open();
		User user = userDataSource.getUser();
		userDataSource.close();
		return user;
	}
}

/*
 * Signs a user in: the button passes the typed e-mail and password to a LoginTask, with this
 * activity as both its context and its callback, and asyncTaskReturned either shows the error in a
 * dialog or closes the screen.
 */
package com.obdenia.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdenia.model.AsyncTaskCallback;
import com.obdenia.model.LoginTask;

/**
 * Signs in with e-mail and password; LoginTask restores the profile and the past fittings.
 */
public class LoginActivity extends Activity implements AsyncTaskCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		final EditText email = (EditText) findViewById(R.id.email);
		final EditText password = (EditText) findViewById(R.id.password);
		Button signInButton = (Button) findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are read at click time, so each tap sends what is typed at that
				// moment.
				new LoginTask(LoginActivity.this, email.getText().toString(), password.getText().toString(), LoginActivity.this).execute();
			}
		});
	}

	@Override
	public void asyncTaskReturned(Boolean returnedWithError, String errorMessage) {
		if (returnedWithError) {
			new AlertDialog.Builder(this)
				.setTitle("Error")
				.setMessage(errorMessage)
				.setNegativeButton("Okay", null)
				.create().show();
		} else {
			// Finishing returns to the screen that opened this one.
			finish();
		}
	}
}

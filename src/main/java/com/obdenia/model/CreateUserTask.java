/*
 * Registers a new account on the server from the locally stored user profile plus the given
 * password, then saves the ID the server assigns. The constructor seeds the POST data with the
 * password, and preExecute opens the user store on the UI thread. doInBackground then appends the
 * profile fields, posts to user.php and reads the XML status, and postExecute closes the store. A
 * null result means success; any other string is reported as the error through the callback.
 */
package com.obdenia.model;

import android.content.Context;

import com.obdenia.db.UserDataSource;
import com.obdenia.exceptions.NonOkayException;

import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

public class CreateUserTask extends MGSAsyncTask{

	private MGSModel model = MGSModel.getInstance();
	private UserDataSource userDataSource;
	
	public CreateUserTask(Context context, String password, AsyncTaskCallback callback) {
		super(context, callback);
		postData.add(new BasicNameValuePair("password", password));
	}

	@Override
	protected String doInBackground(Void... params) {
		String message = null;
		// Relies on preExecute having already opened userDataSource; with no stored profile, an
		// empty User is posted.
		User user = userDataSource.getUser();
		if (user == null) {user = new User();}
		
		// An empty email is replaced with a random UUID address on the optout domain, so the
		// server still receives a unique email.
		if(user.getEmail().equals("")) {
			postData.add(new BasicNameValuePair("email", UUID.randomUUID().toString() + "@optout.com"));
		} else {
			postData.add(new BasicNameValuePair("email", user.getEmail()));
		}
		postData.add(new BasicNameValuePair("appLevel","0"));
		postData.add(new BasicNameValuePair("firstName", user.getFirstName()));
		postData.add(new BasicNameValuePair("lastName", user.getLastName()));
		postData.add(new BasicNameValuePair("gender", user.getGender()));
		postData.add(new BasicNameValuePair("height", user.getHeight()));
		postData.add(new BasicNameValuePair("weight", user.getWeight()));
		postData.add(new BasicNameValuePair("age", user.getAge()));
		postData.add(new BasicNameValuePair("handicap", user.getHandicap()));
		postData.add(new BasicNameValuePair("zip", user.getPostalCode()));
		postData.add(new BasicNameValuePair("handedness", user.getHandedness()));
		// Country is kept zero-based locally and sent one-based, e.g. a stored 0 goes out as "1";
		// LoginTask subtracts 1 on the way back.
		postData.add(new BasicNameValuePair("country", Integer.toString(user.getCountry() + 1)));
		
		try {
			doCommand("user.php");
			int status = Integer.parseInt(getTextFromXML("ObdeNia/UserStatus/status"));
			message = getTextFromXML("ObdeNia/UserStatus/statusMessage");
			// Status 0 is success: the message is cleared so the callback sees no error, and the
			// returned userID is written locally and copied to the shared model.
			if (status == 0) {
				message = null;
				user.setId(getTextFromXML("ObdeNia/UserStatus/userID"));
				userDataSource.writeUser(user);
				model.userId = user.getId();
			}
		} catch (NonOkayException e) {
			message = e.getMessage();
		} catch (Exception e) {
			message = "An error occured while attempting to contact the server. Please try again later.";
			e.printStackTrace();
		}
		
		return message;
		
	}

	@Override
	void preExecute() {
		userDataSource = new UserDataSource(context);
		userDataSource.open();
	}

	@Override
	void postExecute() {
		userDataSource.close();
	}

}

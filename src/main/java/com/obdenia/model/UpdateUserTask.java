/*
 * Posts the locally stored user's profile, plus the password given to the constructor, to the
 * server's user_update.php command and reports the result. preExecute opens the user data source
 * that doInBackground reads and postExecute closes, so doInBackground needs preExecute to have run
 * first. The return value is null on a zero status, and otherwise is the server's statusMessage or
 * an error message.
 */
package com.obdenia.model;

import android.content.Context;

import com.obdenia.db.UserDataSource;
import com.obdenia.exceptions.NonOkayException;

import org.apache.http.message.BasicNameValuePair;

public class UpdateUserTask extends MGSAsyncTask 
{
	private UserDataSource userDataSource;
	
	public UpdateUserTask(Context context, String password, AsyncTaskCallback callback)
	{
			super(context, callback);

			// The password is queued at construction, so it comes before the profile fields added
			// in doInBackground.
			postData.add(new BasicNameValuePair("password", password));
	}
	
	@Override
	protected String doInBackground(Void... params) 
	{
		String			errorMessage = null;
		User user = this.userDataSource.getUser();
		
		postData.add(new BasicNameValuePair("guid", user.getId()));
		postData.add(new BasicNameValuePair("email", user.getEmail()));
		postData.add(new BasicNameValuePair("appLevel", "0"));
		postData.add(new BasicNameValuePair("firstName", user.getFirstName()));
		postData.add(new BasicNameValuePair("lastName", user.getLastName()));
		postData.add(new BasicNameValuePair("gender", user.getGender()));
		postData.add(new BasicNameValuePair("height", user.getHeight()));
		postData.add(new BasicNameValuePair("weight", user.getWeight()));
		postData.add(new BasicNameValuePair("age", user.getAge()));
		postData.add(new BasicNameValuePair("handicap", user.getHandicap()));
		postData.add(new BasicNameValuePair("zip", user.getPostalCode()));
		postData.add(new BasicNameValuePair("handedness", user.getHandedness()));
		// The stored country is shifted up by one before sending, so a stored index of 0 is sent
		// as "1".
		postData.add(new BasicNameValuePair("country", Integer.toString(user.getCountry() + 1)));
		
		try
		{
			doCommand("user_update.php");
		
			// A missing or non-numeric status reaches the general catch and returns the generic
			// contact error; a non-zero status returns the server's statusMessage.
			int status = Integer.parseInt(getTextFromXML("ObdeNia/UserStatus/status"));
			errorMessage = getTextFromXML("ObdeNia/UserStatus/statusMessage");
			
			if (status == 0)
			{
				errorMessage = null;
			}
		}
		catch(NonOkayException e)
		{
			errorMessage = e.getMessage();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			errorMessage = "An error occured while attempting to contact the server. Please try again later.";
		}
		
		return errorMessage;
	}

	@Override
	void preExecute() 
	{
		this.userDataSource = new UserDataSource(context);
		this.userDataSource.open();
	}

	@Override
	void postExecute() 
	{
		this.userDataSource.close();
	}

}

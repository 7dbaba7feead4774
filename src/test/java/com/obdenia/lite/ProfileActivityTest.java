package com.obdenia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obdenia.db.UserDataSource;
import com.obdenia.model.MGSModel;
import com.obdenia.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProfileActivityTest extends AppTestCase {

	/** Opens the profile screen from the launcher, as a user does. */
	static ProfileActivity openProfile() {
		return openFromLauncher(R.id.profileButton, ProfileActivity.class);
	}

	static void type(ProfileActivity profile, int id, String text) {
		EditText field = (EditText) profile.findViewById(id);
		// Focus is moved to the field before the text is set, as a user's tap on it would do.
		shadowOf(profile).setCurrentFocus(field);
		field.setText(text);
	}

	static void choose(ProfileActivity profile, int id, int position) {
		((Spinner) profile.findViewById(id)).setSelection(position);
		// Idling lets anything the selection posts to the main looper run before the next step.
		idle();
	}

	/** Fills the new user's profile and saves it; returns the screen. */
	static ProfileActivity register(String email, String password) {
		ProfileActivity profile = openProfile();
		type(profile, R.id.profileEmail, email);
		type(profile, R.id.profilePassword, password);
		type(profile, R.id.profileFirstName, "Pat");
		type(profile, R.id.profileLastName, "Green");
		type(profile, R.id.profilePostalCode, "62701");
		type(profile, R.id.profileAge, "41");
		type(profile, R.id.profileWeight, "180");
		// These positions are what the server and reopening tests expect back: height spinner
		// positions 1 and 10 give 70 inches, and country position 2 is sent as 3.
		choose(profile, R.id.profileCountry, 2);
		choose(profile, R.id.profileHeightFt, 1);
		choose(profile, R.id.profileHeightIn, 10);
		choose(profile, R.id.profileGender, 1);
		choose(profile, R.id.profileHandicap, 3);
		choose(profile, R.id.profileHandedness, 1);
		tap(profile.findViewById(R.id.profileButtonSave));
		return profile;
	}

	static User storedUser() {
		UserDataSource users = new UserDataSource(RuntimeEnvironment.getApplication());
		users.open();
		User user = users.getUser();
		users.close();
		return user;
	}

	@Test
	public void newUserIsStoredCreatedOnTheServerAndTheScreenCloses() throws Exception {
		String email = uniqueEmail();
		ProfileActivity profile = register(email, "birdie");

		// The screen finishes only after the server has accepted the user.
		assertTrue(profile.isFinishing());
		User user = storedUser();
		assertFalse(user.getId().isEmpty());
		assertEquals(user.getId(), MGSModel.getInstance().userId);
		String login = post("user_login.php", "email", email, "password", "birdie");
		// The server knows the same id that was stored locally.
		assertTrue(login, login.contains("<userID>" + user.getId() + "</userID>"));
		assertTrue(login, login.contains("<height>70</height>") && login.contains("<country>3</country>"));
	}

	@Test
	public void reopenedScreenShowsTheStoredProfile() {
		register(uniqueEmail(), "birdie");
		ProfileActivity profile = openProfile();

		assertEquals("Pat", ((EditText) profile.findViewById(R.id.profileFirstName)).getText().toString());
		assertEquals("180", ((EditText) profile.findViewById(R.id.profileWeight)).getText().toString());
		assertEquals(2, ((Spinner) profile.findViewById(R.id.profileCountry)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) profile.findViewById(R.id.profileHeightFt)).getSelectedItemPosition());
		assertEquals(10, ((Spinner) profile.findViewById(R.id.profileHeightIn)).getSelectedItemPosition());
		assertEquals(3, ((Spinner) profile.findViewById(R.id.profileHandicap)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) profile.findViewById(R.id.profileHandedness)).getSelectedItemPosition());
	}

	@Test
	public void secondSaveUpdatesTheUserOnTheServer() throws Exception {
		String email = uniqueEmail();
		register(email, "birdie");
		String id = storedUser().getId();

		// Reopening loads the stored profile, so only the first name changes before saving.
		ProfileActivity profile = openProfile();
		type(profile, R.id.profileFirstName, "Robin");
		tap(profile.findViewById(R.id.profileButtonSave));

		assertTrue(profile.isFinishing());
		// The stored id is unchanged, so the save updated the existing server user rather than
		// creating a new one.
		assertEquals(id, storedUser().getId());
		String login = post("user_login.php", "email", email, "password", "birdie");
		assertTrue(login, login.contains("<firstName>Robin</firstName>"));
	}

	@Test
	public void serverRefusalShowsItsMessageAndTheScreenStays() throws Exception {
		String email = uniqueEmail();
		// Registering the e-mail first with another password makes the later registration a
		// duplicate.
		post("user.php", "email", email, "password", "eagle");
		ProfileActivity profile = register(email, "birdie");
		assertFalse(profile.isFinishing());
		assertTrue(alertMessage(), alertMessage().contains("already registered"));

		// An id the server does not know turns the save into an update that the server refuses.
		storeUser("no-such-user");
		profile = openProfile();
		tap(profile.findViewById(R.id.profileButtonSave));
		assertFalse(profile.isFinishing());
		assertTrue(alertMessage(), alertMessage().contains("Unknown user"));
	}

	@Test
	public void termsButtonOpensTheTermsWithAnAcceptButtonThatClosesThem() {
		ProfileActivity profile = openProfile();
		tap(profile.findViewById(R.id.tos_button));
		// peek leaves the intent in place, so follow can still take it.
		Intent intent = shadowOf(profile).peekNextStartedActivity();
		assertEquals("http://terms.example/tos.htm", intent.getStringExtra("url"));

		WebActivity web = follow(profile, WebActivity.class);
		// The web view actually loaded the URL passed in the extra.
		assertEquals("http://terms.example/tos.htm", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		Button okay = (Button) web.findViewById(R.id.okay_button);
		assertEquals("I Accept", okay.getText().toString());
		tap(okay);
		assertTrue(web.isFinishing());
	}
}

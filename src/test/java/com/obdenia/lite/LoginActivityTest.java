/*
 * Sign-in tests driven through the screens. One test builds an account with a profile and two
 * fittings on the server, wipes the local database and model to act as a fresh install, signs in,
 * and checks that the profile, both fittings and their answers come back. The other checks that a
 * wrong password, and an account without a profile, leave the screen open with a message and store
 * nothing.
 */
package com.obdenia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obdenia.db.SessionDataSource;
import com.obdenia.model.MGSModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestCase {

	/** Starts the app with no stored user, and signs in on the screen it opens. */
	static LoginActivity signIn(MainActivity main, String email, String password) {
		// With no stored user, the launcher's last started activity is the sign-in screen.
		LoginActivity login = follow(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		tap(login.findViewById(R.id.sign_in_button));
		return login;
	}

	@Test
	public void signInOnAFreshInstallRestoresTheProfileAndBothFittings() {
		String email = uniqueEmail();
		ProfileActivityTest.register(email, "birdie");
		String userId = MGSModel.getInstance().userId;
		RecommendationTest.recommend(RecommendationTest.answeredFitting(R.id.session_driver_layout, RecommendationTest.FAST_DRIVER));
		String driverSid = MGSModel.getInstance().getActiveSession().sessionId;
		RecommendationTest.recommend(RecommendationTest.answeredFitting(R.id.session_iron_layout, new int[] {0, 1, 2, 3, 4, 0, 2, 2}));

		// Deleting the database and resetting the model leave only the server's copy of the data.
		RuntimeEnvironment.getApplication().deleteDatabase("mgs.db");
		resetApp();
		MainActivity main = start(MainActivity.class);
		LoginActivity login = signIn(main, email, "birdie");
		assertTrue(login.isFinishing());
		// Resuming the launcher makes it read the restored user and set the model's user id.
		back(main);
		assertEquals(userId, MGSModel.getInstance().userId);

		ProfileActivity profile = ProfileActivityTest.openProfile();
		assertEquals("Pat", ((EditText) profile.findViewById(R.id.profileFirstName)).getText().toString());
		// These positions match what register chose, so the profile came back from the server.
		assertEquals(1, ((Spinner) profile.findViewById(R.id.profileHeightFt)).getSelectedItemPosition());
		assertEquals(10, ((Spinner) profile.findViewById(R.id.profileHeightIn)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) profile.findViewById(R.id.profileCountry)).getSelectedItemPosition());

		SessionsActivity sessions = SessionsActivityTest.openFittings();
		// Each column holds the new-fitting button plus the one restored fitting, which sits at
		// position 1.
		assertEquals(2, ((LinearLayout) sessions.findViewById(R.id.session_driver_layout)).getChildCount());
		assertEquals(2, ((LinearLayout) sessions.findViewById(R.id.session_iron_layout)).getChildCount());
		SessionDetailActivity iron = SessionsActivityTest.openFitting(sessions, R.id.session_iron_layout, 1);
		// These are the labels shown for the answer positions chosen for the iron fitting above.
		String[] ironAnswers = {"Slow", "Medium", "Late", "61 - 70 MPH", "Slice", "Higher", "Control", "Elite"};
		for (int question = 0; question < 8; question++) {
			assertEquals(ironAnswers[question], SessionsActivityTest.shownAnswer(iron, question));
		}
		SessionDetailActivity driver = SessionsActivityTest.openFitting(sessions, R.id.session_driver_layout, 1);
		assertEquals("106+ MPH", SessionsActivityTest.shownAnswer(driver, 3));
		assertEquals("Pro Tour", SessionsActivityTest.shownAnswer(driver, 7));
		// The restored session keeps its server id, so recommending takes the update path and the
		// id stays the same.
		assertEquals(driverSid, MGSModel.getInstance().getActiveSession().sessionId);
		RecommendationTest.recommend(driver);
		assertEquals(driverSid, MGSModel.getInstance().getActiveSession().sessionId);
	}

	@Test
	public void failedSignInsShowAMessageAndStoreNothing() throws Exception {
		String email = uniqueEmail();
		// The account is created directly on the server, with no profile.
		post("user.php", "email", email, "password", "birdie");
		LoginActivity login = signIn(start(MainActivity.class), email, "bogey");

		assertFalse(login.isFinishing());
		assertTrue(alertMessage(), alertMessage().contains("incorrect"));

		// The account was made with no profile, so its empty country can't be read.
		((EditText) login.findViewById(R.id.password)).setText("birdie");
		tap(login.findViewById(R.id.sign_in_button));
		assertFalse(login.isFinishing());
		assertTrue(alertMessage(), alertMessage().contains("error occured"));
		assertNull(ProfileActivityTest.storedUser());
		SessionDataSource sessions = new SessionDataSource(RuntimeEnvironment.getApplication());
		sessions.open();
		assertNull(sessions.getSessions(0));
		sessions.close();
	}
}

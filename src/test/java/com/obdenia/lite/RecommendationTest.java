/*
 * Robolectric tests of the fitting recommendation flow. Each test opens and answers a fitting with
 * SessionsActivityTest's helpers, then taps the view-recommendation button. It then checks the
 * ShaftActivity that opens, the model's recommendation and the stored session. The static helpers
 * chain together: answeredFitting opens a new fitting and answers its questions in order, and
 * recommend taps the button and follows to the shaft list. summary, shownShafts and color then
 * read what that list and its rows display. Tests that expect a reply first register an account
 * with registeredUserId and pass its ID to storeUser, so the request carries a known user.
 */
package com.obdenia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obdenia.db.SessionDataSource;
import com.obdenia.model.MGSModel;
import com.obdenia.model.Session;
import com.obdenia.model.Shaft;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

public class RecommendationTest extends AppTestCase {

	/** Driver answers: 106+ MPH, Pro Tour price, lower trajectory, late release. */
	static final int[] FAST_DRIVER = {1, 1, 2, 0, 2, 1, 1, 0};

	static String registeredUserId() throws Exception {
		String reply = post("user.php", "email", uniqueEmail(), "password", "par");
		// (?s) lets .* cross line breaks, so the whole reply is replaced by the text inside the
		// userID element. If the reply has no such element the pattern does not match, and the
		// reply comes back unchanged.
		return reply.replaceAll("(?s).*<userID>(.*)</userID>.*", "$1");
	}

	static SessionDetailActivity answeredFitting(int layoutId, int[] answers) {
		// Position 0 under the layout is the new, empty fitting. Answers go to questions 0, 1, 2
		// and so on, so a shorter array leaves the later questions unanswered, as the first test
		// does with three answers.
		SessionDetailActivity detail = SessionsActivityTest.openFitting(SessionsActivityTest.openFittings(), layoutId, 0);
		for (int question = 0; question < answers.length; question++) {
			SessionsActivityTest.answer(detail, question, answers[question]);
		}
		return detail;
	}

	/**
	 * Meant for flows expected to succeed; the tests that expect an alert tap the button
	 * themselves, because then no activity starts to follow.
	 */
	static ShaftActivity recommend(SessionDetailActivity detail) {
		tap(detail.findViewById(R.id.buttonViewRecommendation));
		return follow(detail, ShaftActivity.class);
	}

	static String summary(ShaftActivity shafts) {
		// textView3 holds the recommendation summary: a flex and weight line over a trajectory and
		// spin line.
		return ((TextView) shafts.findViewById(R.id.textView3)).getText().toString();
	}

	static String shownShafts(ShaftActivity shafts) {
		StringBuilder names = new StringBuilder();
		// Joins each row's shaft name with a trailing '|', for example "A|B|C|" for three rows, so
		// two whole lists compare as one string.
		for (int i = 0; i < shafts.getListAdapter().getCount(); i++) {
			names.append(SessionsActivityTest.text(row(shafts, android.R.id.list, i), R.id.shaft_name)).append('|');
		}
		return names.toString();
	}

	static int color(View row, int id) {
		// Reads the pixel at (1,1) of the image's bitmap. The cast fails unless the ImageView
		// holds a BitmapDrawable, and the bitmap must be at least 2 by 2 pixels.
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void unansweredQuestionAsksForEveryAnswerAndSendsNothing() throws Exception {
		storeUser(registeredUserId());
		// Only three of the questions are answered, so the request must be stopped before it goes
		// out: no activity starts, and neither a session ID nor a recommendation appears in the
		// model.
		SessionDetailActivity detail = answeredFitting(R.id.session_driver_layout, new int[] {1, 1, 1});
		tap(detail.findViewById(R.id.buttonViewRecommendation));
		assertTrue(alertMessage(), alertMessage().contains("answer every question"));
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertNull(MGSModel.getInstance().getActiveSession().sessionId);
		assertNull(MGSModel.getInstance().recommendation);
	}

	@Test
	public void driverAndIronFittingsGetTheServersShaftsSummaryAndImages() throws Exception {
		storeUser(registeredUserId());
		int[] layouts = {R.id.session_driver_layout, R.id.session_iron_layout};
		// answers[type] and summaries[type] pair with layouts[type]: index 0 is the driver fitting
		// and index 1 the iron one.
		int[][] answers = {FAST_DRIVER, {1, 1, 1, 3, 2, 2, 1, 2}};
		String[] summaries = {"Flex: X   Weight: 70-80g\nTrajectory: Low   Spin: Low", "Flex: R   Weight: 75-90g\nTrajectory: Mid   Spin: Mid"};
		for (int type = 0; type < 2; type++) {
			ShaftActivity shafts = recommend(answeredFitting(layouts[type], answers[type]));
			assertEquals(summaries[type], summary(shafts));
			assertEquals(3, shafts.getListAdapter().getCount());
			// The same index picks the model's result list, so driver shafts are expected in
			// recommendations[0] and iron shafts in recommendations[1].
			Shaft shaft = (Shaft) MGSModel.getInstance().recommendation.recommendations[type].get(0);
			View row = row(shafts, android.R.id.list, 0);
			assertEquals(shaft.manufacturer + " " + shaft.name, SessionsActivityTest.text(row, R.id.shaft_name));
			// The image checks come after idle(), once queued work has run, rather than right
			// after the row is built.
			idle();
			assertNotNull(shaft.image);
			assertNotNull(((ImageView) row.findViewById(R.id.shaft_image)).getDrawable());

			Session session = MGSModel.getInstance().getActiveSession();
			assertNotNull(session.sessionId);
			// The session ID from the reply must also be saved locally; it is read back through
			// the session's local id.
			SessionDataSource stored = new SessionDataSource(RuntimeEnvironment.getApplication());
			stored.open();
			assertEquals(session.sessionId, stored.getSession(session.id).sessionId);
			stored.close();
		}
	}

	@Test
	public void changedAnswerUpdatesTheFittingAndShowsNewShafts() throws Exception {
		storeUser(registeredUserId());
		SessionDetailActivity detail = answeredFitting(R.id.session_driver_layout, FAST_DRIVER);
		ShaftActivity first = recommend(detail);
		// The fitting ID and the first shaft list are kept so they can be compared after two
		// answers change.
		String sid = MGSModel.getInstance().getActiveSession().sessionId;
		String firstShafts = shownShafts(first);

		back(detail);
		// Question 3 moves to option 4 and question 7 to option 3; the new summary must then start
		// with flex A, and the list must differ.
		SessionsActivityTest.answer(detail, 3, 4);
		SessionsActivityTest.answer(detail, 7, 3);
		ShaftActivity second = recommend(detail);
		// An unchanged sessionId shows that the second request updated the same fitting rather
		// than creating another.
		assertEquals(sid, MGSModel.getInstance().getActiveSession().sessionId);
		assertTrue(summary(second), summary(second).startsWith("Flex: A"));
		assertNotEquals(firstShafts, shownShafts(second));
	}

	@Test
	public void serverRefusalShowsTheServersMessage() {
		// No account has this ID, so the request is refused; the alert must carry the server's own
		// message, and nothing may start.
		storeUser("no-such-user");
		SessionDetailActivity detail = answeredFitting(R.id.session_driver_layout, FAST_DRIVER);
		tap(detail.findViewById(R.id.buttonViewRecommendation));
		assertTrue(alertMessage(), alertMessage().contains("Unknown user"));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void shaftShowsItsSpecsAndDealersWhoseActionsStartTheirIntents() throws Exception {
		storeUser(registeredUserId());
		ShaftActivity shafts = recommend(answeredFitting(R.id.session_driver_layout, FAST_DRIVER));
		// Row 0 is built and pending work is run before the tap, so the shaft's image can be in
		// place when the manufacturer screen is checked.
		row(shafts, android.R.id.list, 0);
		idle();
		tapRow(shafts, android.R.id.list, 0);
		ManufacturerActivity maker = follow(shafts, ManufacturerActivity.class);

		// ids and specs are parallel arrays: the view at ids[i] must show specs[i].
		int[] ids = {R.id.textViewManufacturer, R.id.textViewModel, R.id.textViewShaftWeight, R.id.textViewShaftTrajectory,
				R.id.textViewShaftTorque, R.id.textViewShaftFlex, R.id.textViewShaftSpin, R.id.textViewShaftMSRP};
		String[] specs = {"Kite Golf", "Bullet 70", "72g", "Low", "3.1", "X", "Low", "$350"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(specs[i], ((TextView) maker.findViewById(ids[i])).getText().toString());
		}
		assertNotNull(((ImageView) maker.findViewById(R.id.imageViewShaft)).getDrawable());

		// Dealer rows are checked by position. In row 1 the two marker images have distinct
		// colors, while row 0 shows both in rgb(245, 245, 245).
		View fairway = row(maker, R.id.manufacturer_list_view, 1);
		assertEquals("Fairway Fitting Studio", SessionsActivityTest.text(fairway, R.id.labelTorque));
		assertEquals(Color.rgb(230, 170, 20), color(fairway, R.id.imageViewTop100));
		assertEquals(Color.rgb(30, 90, 200), color(fairway, R.id.imageViewLM));
		View backNine = row(maker, R.id.manufacturer_list_view, 0);
		assertEquals(Color.rgb(245, 245, 245), color(backNine, R.id.imageViewTop100));
		assertEquals(Color.rgb(245, 245, 245), color(backNine, R.id.imageViewLM));

		// expected and actions run parallel to the popup's three items: tapping item i must start
		// an intent with actions[i] and data expected[i]. These are a dial, a map view and a web
		// view in turn.
		String[] expected = {"tel:555-0100", "http://maps.google.com/maps?q=39.7817,-89.6501(Fairway+Fitting+Studio)", "https://fairway-fitting.example"};
		String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
		for (int i = 0; i < 3; i++) {
			// A fresh popup is opened for each item, and the newest one is taken from
			// ShadowPopupMenu.
			tapRow(maker, R.id.manufacturer_list_view, 1);
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			Menu menu = popup.getMenu();
			assertEquals(3, menu.size());
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
			Intent intent = shadowOf(maker).getNextStartedActivity();
			assertEquals(actions[i], intent.getAction());
			assertEquals(expected[i], intent.getDataString());
		}

		// Row 2's dealer gets only Call and Website, so the map item is left out for it, and the
		// screen must stay open.
		tapRow(maker, R.id.manufacturer_list_view, 2);
		Menu greenValley = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		assertEquals(2, greenValley.size());
		assertEquals("Call", greenValley.getItem(0).getTitle());
		assertEquals("Website", greenValley.getItem(1).getTitle());
		assertFalse(maker.isFinishing());
	}
}

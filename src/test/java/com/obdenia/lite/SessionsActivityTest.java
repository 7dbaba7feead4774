/*
 * Robolectric tests of the fitting list and its question screen, plus the static helpers that
 * RecommendationTest reuses to drive them. openFittings opens the list from the launcher, and
 * openFitting taps a fitting under the driver or iron layout. answer opens one question, taps an
 * option and returns, so a fitting is filled one question at a time. text, image and shownAnswer
 * read a row's label, the resource an image was made from, and the answer shown for a question.
 */
package com.obdenia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdenia.model.MGSModel;

import org.junit.Test;

public class SessionsActivityTest extends AppTestCase {

	static SessionsActivity openFittings() {
		return openFromLauncher(R.id.recommendationsButton, SessionsActivity.class);
	}

	/** Taps the fitting at this position under the layout: 0 is the new one. */
	static SessionDetailActivity openFitting(SessionsActivity sessions, int layoutId, int position) {
		// The position indexes the layout's children directly, so it must be below that layout's
		// child count.
		tap(((LinearLayout) sessions.findViewById(layoutId)).getChildAt(position));
		return follow(sessions, SessionDetailActivity.class);
	}

	static OptionSelectionActivity openQuestion(SessionDetailActivity detail, int question) {
		tapRow(detail, R.id.session_detail_variable_list_view, question);
		return follow(detail, OptionSelectionActivity.class);
	}

	/** Picks the option for the question, and comes back to the questions. */
	static void answer(SessionDetailActivity detail, int question, int option) {
		OptionSelectionActivity options = openQuestion(detail, question);
		tapRow(options, R.id.options_list_view, option);
		// Picking an option must close the option screen by itself; back then returns to the
		// question list.
		assertTrue(options.isFinishing());
		back(detail);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int image(View row, int id) {
		// Compares by the resource the drawable was created from, so a test can tell check_box
		// from check_box_flagged.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String shownAnswer(Activity detail, int question) {
		return text(row(detail, R.id.session_detail_variable_list_view, question), R.id.option_selection_description);
	}

	@Test
	public void newDriverAndIronFittingsShowTheEightQuestionsUnanswered() {
		SessionsActivity sessions = openFittings();
		int[] layouts = {R.id.session_driver_layout, R.id.session_iron_layout};
		for (int type = 0; type < 2; type++) {
			SessionDetailActivity detail = openFitting(sessions, layouts[type], 0);
			// The layout index matches shaftType: the driver layout gives 0 and the iron layout
			// gives 1.
			assertEquals(type, MGSModel.getInstance().getActiveSession().shaftType);
			for (int question = 0; question < 8; question++) {
				View row = row(detail, R.id.session_detail_variable_list_view, question);
				assertEquals(MGSModel.variableNames[question], text(row, R.id.option_selection_name));
				// A new fitting shows an empty answer and the plain check box for every question.
				assertEquals("", text(row, R.id.option_selection_description));
				assertEquals(R.drawable.check_box, image(row, R.id.option_selection_image));
			}
		}
	}

	@Test
	public void pickedAnswerIsShownFlaggedStoredAndListedUnderItsType() {
		SessionsActivity sessions = openFittings();
		SessionDetailActivity detail = openFitting(sessions, R.id.session_iron_layout, 0);
		OptionSelectionActivity options = openQuestion(detail, 3);
		View first = row(options, R.id.options_list_view, 0);
		assertEquals("90+ MPH", text(first, R.id.option_selection_name));
		assertEquals(R.drawable.swing_speed_0, image(first, R.id.option_selection_image));
		tapRow(options, R.id.options_list_view, 1);
		back(detail);

		View row = row(detail, R.id.session_detail_variable_list_view, 3);
		assertEquals("81 - 90 MPH", text(row, R.id.option_selection_description));
		assertEquals(R.drawable.check_box_flagged, image(row, R.id.option_selection_image));

		back(sessions);
		// Answering one question saved the iron fitting. The driver layout still holds only its
		// new-fitting row, while the iron layout gains a second row at position 1. That row
		// reopens with the answer kept and the other answers still empty.
		assertEquals(1, ((LinearLayout) sessions.findViewById(R.id.session_driver_layout)).getChildCount());
		LinearLayout irons = (LinearLayout) sessions.findViewById(R.id.session_iron_layout);
		assertEquals(2, irons.getChildCount());
		SessionDetailActivity reopened = openFitting(sessions, R.id.session_iron_layout, 1);
		assertEquals("81 - 90 MPH", shownAnswer(reopened, 3));
		assertEquals("", shownAnswer(reopened, 0));
	}

	@Test
	public void helpButtonShowsTheQuestionsDescription() {
		SessionDetailActivity detail = openFitting(openFittings(), R.id.session_driver_layout, 0);
		OptionSelectionActivity options = openQuestion(detail, 5);
		// For question 5 the tracman button is hidden, and help shows that question's description
		// as an alert.
		assertEquals(View.GONE, options.findViewById(R.id.image_button_tracman).getVisibility());
		tap(options.findViewById(R.id.image_button_help));
		assertEquals(MGSModel.variableDescriptions[5], alertMessage());
	}
}

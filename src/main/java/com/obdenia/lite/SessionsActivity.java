/*
 * Builds one column of buttons per shaft type from the stored sessions each time the screen
 * resumes, with a fresh unsaved session at the top. Tapping a button makes its session the model's
 * active session and opens the detail screen.
 */
package com.obdenia.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdenia.db.SessionDataSource;
import com.obdenia.model.MGSModel;
import com.obdenia.model.Session;

import java.util.Vector;

/**
 * Lists the stored driver and iron fittings, each with a new one of its type; the chosen one
 * becomes the active session.
 */
public class SessionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sessions);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionDataSource sessionDataSource = new SessionDataSource(this);
		sessionDataSource.open();
		// Type 0 fills the driver column and type 1 fills the iron column.
		showSessions((LinearLayout) findViewById(R.id.session_driver_layout), 0, "New Driver Fitting", sessionDataSource.getSessions(0));
		showSessions((LinearLayout) findViewById(R.id.session_iron_layout), 1, "New Iron Fitting", sessionDataSource.getSessions(1));
		sessionDataSource.close();
	}

	private void showSessions(LinearLayout layout, int shaftType, String newLabel, Vector<Session> sessions) {
		// Clearing first keeps repeated resumes from stacking duplicate buttons.
		layout.removeAllViews();
		Session newSession = new Session();
		newSession.shaftType = shaftType;
		addSessionButton(layout, newLabel, newSession);
		// A null list, which the data source returns when no session of that type is stored,
		// leaves only the new-session button.
		if (sessions != null) {
			for (Session session : sessions) {
				addSessionButton(layout, session.name, session);
			}
		}
	}

	private void addSessionButton(LinearLayout layout, String label, final Session session) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button captures its own Session object and hands that same object to the
				// model.
				MGSModel.getInstance().setActiveSession(session);
				startActivity(new Intent(SessionsActivity.this, SessionDetailActivity.class));
			}
		});
		layout.addView(button);
	}
}

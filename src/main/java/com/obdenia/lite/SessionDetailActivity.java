/*
 * Shows the active session's questions in a list whose rows open OptionSelectionActivity with the
 * row's position, and refreshes the list each time the screen comes back into view. The
 * recommendation button checks the session and starts a task that reports back through
 * asyncTaskReturned; on success it opens ShaftActivity.
 */
package com.obdenia.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obdenia.model.AsyncTaskCallback;
import com.obdenia.model.MGSModel;
import com.obdenia.model.NewRecommendationTask;
import com.obdenia.model.Session;
import com.obdenia.model.UpdateRecommendationTask;

/**
 * Shows the eight questions of the active session with their answers, and asks the server for a
 * recommendation once all are answered.
 */
public class SessionDetailActivity extends Activity implements AdapterView.OnItemClickListener, AsyncTaskCallback {

	private SessionDetailListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_detail);

		// The adapter is bound to the session that is active at creation, while the button handler
		// reads the active session from the model again on each tap.
		adapter = new SessionDetailListAdapter(this, MGSModel.getInstance().getActiveSession());
		ListView list = (ListView) findViewById(R.id.session_detail_variable_list_view);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		Button recommendationButton = (Button) findViewById(R.id.buttonViewRecommendation);
		recommendationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Session session = MGSModel.getInstance().getActiveSession();
				// Unanswered questions are caught first. A null sessionId means the session has
				// never been sent, so a new recommendation is requested; otherwise the existing
				// one is updated.
				if (!session.allOptionsSet()) {
					showMessage("Please answer every question first.");
				} else if (session.sessionId == null) {
					new NewRecommendationTask(SessionDetailActivity.this, SessionDetailActivity.this).execute();
				} else {
					new UpdateRecommendationTask(SessionDetailActivity.this, SessionDetailActivity.this).execute();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Answers chosen on the option screen show up once this screen resumes.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		Intent intent = new Intent(this, OptionSelectionActivity.class);
		// The list position is passed as the question index.
		intent.putExtra("index", index);
		startActivity(intent);
	}

	@Override
	public void asyncTaskReturned(Boolean returnedWithError, String errorMessage) {
		if (returnedWithError) {
			showMessage(errorMessage);
		} else {
			startActivity(new Intent(this, ShaftActivity.class));
		}
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this)
			.setTitle("Recommendation")
			.setMessage(message)
			.setNegativeButton("Okay", null)
			.create().show();
	}
}

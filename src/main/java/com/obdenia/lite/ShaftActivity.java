/*
 * Shows the model's recommendation for the active session's shaft type: a summary line with that
 * type's flex, weight, trajectory and spin, then a list of its shafts with pictures fetched on
 * demand. Tapping a row opens ManufacturerActivity with the row's position.
 */
package com.obdenia.lite;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdenia.model.DownloadImageTask;
import com.obdenia.model.MGSModel;
import com.obdenia.model.Recommendation;
import com.obdenia.model.Shaft;

import java.util.Vector;

/**
 * Lists the recommended shafts of the active session's type under that type's summary.
 */
public class ShaftActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shaft);

		// The shaft type indexes each per-type array of the recommendation used below.
		final int type = MGSModel.getInstance().getActiveSession().shaftType;
		final Recommendation recommendation = MGSModel.getInstance().recommendation;

		TextView summary = (TextView) findViewById(R.id.textView3);
		summary.setText("Flex: " + recommendation.shaftFlex[type] + "   Weight: " + recommendation.shaftWeight[type]
				+ "\nTrajectory: " + recommendation.shaftTrajectory[type] + "   Spin: " + recommendation.shaftSpin[type]);

		final Vector<Shaft> shafts = recommendation.recommendations[type];
		setListAdapter(new BaseAdapter() {

			public int getCount() {
				return shafts.size();
			}

			public Object getItem(int position) {
				return shafts.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				// A row is reused whenever the list supplies one, so every field is set again
				// below.
				if (row == null) row = getLayoutInflater().inflate(R.layout.shaft_list_row, parent, false);

				Shaft shaft = shafts.get(position);
				((TextView) row.findViewById(R.id.shaft_name)).setText(shaft.manufacturer + " " + shaft.name);
				ImageView image = (ImageView) row.findViewById(R.id.shaft_image);
				// Until the shaft holds a bitmap, the row's picture is cleared, so a reused row
				// does not keep another shaft's image. A download task is then started for this
				// view, and each such getView call starts a new task.
				if (shaft.image != null) {
					image.setImageBitmap(shaft.image);
				} else {
					image.setImageDrawable(null);
					new DownloadImageTask(image, shaft.imageURL, shaft).execute();
				}
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, ManufacturerActivity.class);
		intent.putExtra("index", position);
		startActivity(intent);
	}
}

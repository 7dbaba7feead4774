package com.obdenia.lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Shows the page of the "url" extra with one button, labelled by the "buttonText" extra, that
 * closes it.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(getIntent().getExtras().getString("url"));

		Button okayButton = (Button) findViewById(R.id.okay_button);
		okayButton.setText(getIntent().getExtras().getString("buttonText"));
		okayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

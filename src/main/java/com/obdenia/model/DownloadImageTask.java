/*
 * Downloads an image from a URL on a background thread, decodes it into a Bitmap and stores it on
 * the given Shaft. On the UI thread it then shows the image in the ImageView. A failed fetch or
 * undecodable data leaves both the Shaft and the view untouched.
 */
package com.obdenia.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
	
	private static final String LOGTAG = "mgs-download-task";
	
	ImageView imageView = null;
	String url = null;
	Shaft shaft = null;
	long executionTime = 0;
	
	public DownloadImageTask(ImageView imageView, String url, Shaft shaft) {
		super();
		this.imageView = imageView;
		this.url = url;
		this.shaft = shaft;
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bm = null;
		try {
			HttpGet request = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			// Buffers the whole response body in memory, so the decoder reads from a complete
			// stream.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream instream = bufHttpEntity.getContent();
			bm = BitmapFactory.decodeStream(instream);
			if (bm != null) {
				shaft.image = bm;
			}
		} catch (IOException e) {
			return bm;
		}
		return bm;
	}
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Bitmap result) {
    	// Only a successful decode replaces the view's current image.
    	if (result != null) {
    		imageView.setImageBitmap(result);

    	}
    }		
	
}

/*
 * Base for server requests that report back through an AsyncTaskCallback. A subclass fills
 * postData and then, in doInBackground, calls doCommand with a script name. doCommand posts the
 * data and keeps the parsed XML reply in doc for getTextFromXML to query. The UI-thread hooks wrap
 * the background work: onPreExecute runs the subclass's preExecute and shows a progress dialog.
 * onPostExecute runs postExecute, dismisses the dialog and calls the callback, where a null result
 * means success.
 */
package com.obdenia.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obdenia.exceptions.NonOkayException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class MGSAsyncTask extends AsyncTask<Void, Void, String> {

	protected final static String LOGTAG = "mgs-async-task";
	protected final static String serverHost = "https://api.fitting.example/";
	protected Context context = null;
	protected ProgressDialog progressDialog = null;
	/**
	 * Holds the reply of the latest doCommand; getTextFromXML needs a successful doCommand first.
	 */
	protected Document doc = null;
	protected XPath xpath = null;
	List<NameValuePair>	postData;
	AsyncTaskCallback callback;
	
	public MGSAsyncTask(Context context, AsyncTaskCallback callback) {
		super();
		this.context = context;
		this.progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Sending Request");
		
		xpath = XPathFactory.newInstance().newXPath();
		this.callback = callback;
		// Starts empty; subclasses add fields in their constructor and in doInBackground, and
		// doCommand sends whatever has accumulated.
		postData = new ArrayList<NameValuePair>();
	}

	protected void doCommand(String url) throws NonOkayException, ClientProtocolException, IOException, ParserConfigurationException, SAXException {
		
		String fullUrl = serverHost + url;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(fullUrl);
		httpPost.setEntity(new UrlEncodedFormEntity(postData));
		HttpResponse response = httpClient.execute(httpPost);
		// Any status other than 200 is thrown as NonOkayException, whose message includes the
		// status line.
		if(response.getStatusLine().getStatusCode() != 200){ // HTTP/1.1 200 OK
			throw new NonOkayException("We encountered an error. Fear not, we're working on it! \n" + response.getStatusLine());
		}
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		
		HttpEntity entity = response.getEntity();
		String xmlString = EntityUtils.toString(entity);
		InputSource inStream = new InputSource();
		inStream.setCharacterStream(new StringReader(xmlString));
		doc = db.parse(inStream);
		
	}
	
	/**
	 * Returns the text of the first node in doc that matches the expression; a missing node makes
	 * the cast yield null and throws NullPointerException.
	 */
	protected String getTextFromXML(String expression) throws DOMException, XPathExpressionException {
		return ((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent();
	}

	@Override
	protected void onPreExecute() {
		// preExecute runs first so that resources such as an open data source exist before
		// doInBackground starts.
		preExecute();
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(String message) {
		postExecute();
		progressDialog.dismiss();
		if (message == null) {
			callback.asyncTaskReturned(false, null);
		} else {
			callback.asyncTaskReturned(true, message);
		}
	}
	
	/**
	 * Package-private hooks that each subclass must supply; they run on the UI thread around the
	 * background work.
	 */
	abstract void preExecute();
	
	abstract void postExecute();
	
}

/*
 * Logs a user in by posting email and password to user_login.php and reading the XML reply. On
 * status 0 it rebuilds the User from the UserProfile elements and writes it to the local user
 * store. It then fetches each recommendation ID listed in the reply through
 * recommendation_retrieve.php and stores each one as a Session. onPreExecute shows a progress
 * dialog and opens both stores before the background work; onPostExecute closes them and reports
 * through the callback. The background result is null on success and otherwise the text reported
 * as the error.
 */
package com.obdenia.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obdenia.db.SessionDataSource;
import com.obdenia.db.UserDataSource;
import com.obdenia.exceptions.NonOkayException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LoginTask extends AsyncTask<Void, Void, String> {

	private final static String LOGTAG = "mgs-login-task";
	/**
	 * Every request URL is this prefix plus a script name, e.g. "user_login.php".
	 */
	private final static String serverHost = "https://api.fitting.example/";
	private UserDataSource userDataSource = null;
	private SessionDataSource sessionDataSource = null;
	
	/**
	 * Shown for the whole request and not cancelable, so the user waits until onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog progressDialog;
	List<NameValuePair>	postData;
	AsyncTaskCallback callback;
	
	public LoginTask(Context context, String email, String password, AsyncTaskCallback callback) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Sending Request");
		
		postData = new ArrayList<NameValuePair>(2);
		postData.add(new BasicNameValuePair("email", email));
		postData.add(new BasicNameValuePair("password", password));

		this.callback = callback;
		
		// Created here but opened only in onPreExecute and closed in onPostExecute, so they stay
		// open throughout doInBackground.
		userDataSource = new UserDataSource(context);
		sessionDataSource = new SessionDataSource(context);
	}
	
	/**
	 * Posts the given form fields to the named script and parses the full response body into a
	 * DOM. A non-200 status is thrown as NonOkayException carrying the status line rather than
	 * returned.
	 */
	private Document doCommand(String url, List<NameValuePair> postData) throws ClientProtocolException, IOException, NonOkayException, ParserConfigurationException, SAXException {
		
		String fullUrl = serverHost + url;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(fullUrl);
		httpPost.setEntity(new UrlEncodedFormEntity(postData));
		HttpResponse response = httpClient.execute(httpPost);
		if(response.getStatusLine().getStatusCode() != 200){ // HTTP/1.1 200 OK
			throw new NonOkayException("We encountered an error. Fear not, we're working on it! \n" + response.getStatusLine());
		}
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		
		HttpEntity entity = response.getEntity();
		// The body is read fully into a string and parsed from memory.
		String xmlString = EntityUtils.toString(entity);
		InputSource inStream = new InputSource();
		inStream.setCharacterStream(new StringReader(xmlString));
		Document doc = db.parse(inStream);
		
		return doc;
		
	}
	
	@Override
	protected String doInBackground(Void... params) {

		try {
			// The login request is sent inline rather than through doCommand, so a non-200 status
			// becomes the returned message directly.
			String url = serverHost + "user_login.php";

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(postData));
			HttpResponse response = httpClient.execute(httpPost);
			if(response.getStatusLine().getStatusCode() != 200){ // HTTP/1.1 200 OK
				return "We encountered an error. Fear not, we're working on it! \n" + response.getStatusLine();
			}
			
			HttpEntity entity = response.getEntity();
			String xmlString = EntityUtils.toString(entity);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(xmlString));
			Document doc = db.parse(inStream);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			String expression = "ObdeNia/UserStatus/status";
			// XPath with NODE returns null when the element is missing, so a reply without a
			// numeric status fails here and ends in the generic message below.
			int status = Integer.parseInt(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
			
			expression = "ObdeNia/UserStatus/statusMessage";
			String message = ((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent();

			// Status 0 is success; any other status returns the server's statusMessage unchanged.
			if (status == 0) {
				User user = new User();

				expression = "ObdeNia/UserStatus/userID";
				user.setId(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				expression = "ObdeNia/UserProfile/email";
				user.setEmail(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				expression = "ObdeNia/UserProfile/firstName";
				user.setFirstName(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				expression = "ObdeNia/UserProfile/lastName";
				user.setLastName(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				expression = "ObdeNia/UserProfile/height";
				user.setHeight(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				expression = "ObdeNia/UserProfile/weight";
				user.setWeight(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				expression = "ObdeNia/UserProfile/handicap";
				user.setHandicap(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				expression = "ObdeNia/UserProfile/postalCode";
				user.setPostalCode(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				expression = "ObdeNia/UserProfile/age";
				user.setAge(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				expression = "ObdeNia/UserProfile/country";
				// The server sends country one-based and the app stores it zero-based, e.g. "3" is
				// stored as 2; CreateUserTask adds the 1 back.
				user.setCountry(Integer.valueOf(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent()) - 1);
				expression = "ObdeNia/UserProfile/gender";
				user.setGender(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				expression = "ObdeNia/UserProfile/handedness";
				user.setHandedness(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
				// The user is written before any recommendation is fetched, so it stays saved even
				// if a later fetch fails and the task reports an error.
				userDataSource.writeUser(user);
				
				expression = "ObdeNia/UserStatus/recommendID";
				// NODESET returns all recommendID elements; with none, the loop is skipped and
				// login still succeeds.
				NodeList recommendations = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
				for (int i = 0; i < recommendations.getLength(); i++) {
					// IDs are fetched one at a time; an exception in any fetch skips the remaining
					// IDs and the success return.
					getSession(recommendations.item(i).getTextContent());
				}
				
				return null;				
			} else {
				// Status message with message from server
				return message;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "An error occured while attempting to contact the server. Please try again later.";
		
	}
	
	/**
	 * Fetches one recommendation by ID and copies its fitting type and eight answer values into a
	 * new Session. It then converts those values into option indices and saves the session. The
	 * return value is always null; failures reach doInBackground as exceptions.
	 */
	private String getSession(String id) throws ClientProtocolException, IOException, NonOkayException, ParserConfigurationException, SAXException, DOMException, XPathExpressionException {

		List<NameValuePair> pData = new ArrayList<NameValuePair>(1);
		pData.add(new BasicNameValuePair("recommendationID", id));

		Document doc = doCommand("recommendation_retrieve.php", pData);
		
		// Populate the session struct.
		Session	session = new Session();
		XPath xpath = XPathFactory.newInstance().newXPath();
		String expression;

		session.sessionId = id;
		// The session is named with the current date and time in Date's default string form.
		session.name = new Date().toString();
		expression = "ObdeNia/Recommendation/fittingType";
		// fittingType selects the first index into MGSModel.options, which the conversion loop
		// below uses.
		session.shaftType = Integer.parseInt(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
		expression = "ObdeNia/Recommendation/tempo";
		// Each answer goes into the slot given by its VariableNames ordinal, so the array order
		// follows that enum.
		session.selectedOptions[MGSModel.VariableNames.Tempo.ordinal()] = 
				Integer.parseInt(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
		expression = "ObdeNia/Recommendation/transition";
		session.selectedOptions[MGSModel.VariableNames.Transition.ordinal()] =
				Integer.parseInt(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
		expression = "ObdeNia/Recommendation/release";
		session.selectedOptions[MGSModel.VariableNames.Release.ordinal()] =
				Integer.parseInt(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
		expression = "ObdeNia/Recommendation/control";
		session.selectedOptions[MGSModel.VariableNames.DistanceControl.ordinal()] =
				Integer.parseInt(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
		expression = "ObdeNia/Recommendation/distance";
		session.selectedOptions[MGSModel.VariableNames.SwingSpeed.ordinal()] =
				Integer.parseInt(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
		expression = "ObdeNia/Recommendation/flight";
		session.selectedOptions[MGSModel.VariableNames.FlightTendency.ordinal()] =
				Integer.parseInt(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
		expression = "ObdeNia/Recommendation/trajectory";
		session.selectedOptions[MGSModel.VariableNames.Trajectory.ordinal()] =
				Integer.parseInt(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());
		expression = "ObdeNia/Recommendation/price";
		session.selectedOptions[MGSModel.VariableNames.Price.ordinal()] =
				Integer.parseInt(((Node) xpath.evaluate(expression, doc, XPathConstants.NODE)).getTextContent());

		// The server returns each answer's value; the session keeps the index of the option with
		// that value, which differ for swing speed and price.
		for (int v = 0; v < session.selectedOptions.length; v++) {
			// For example, if the options for a variable hold values 60, 80 and 100 and the server
			// sent 80, the slot becomes 1. A value that matches no option keeps its raw value.
			VariableOption[] options = MGSModel.options[session.shaftType][v];
			for (int i = 0; i < options.length; i++) {
				if (options[i].value == session.selectedOptions[v]) { session.selectedOptions[v] = i; break; }
			}
		}

		// Requires sessionDataSource to have been opened in onPreExecute.
		sessionDataSource.writeSession(session);
		
		return null;
	}

	/**
	 * Runs on the UI thread before doInBackground and opens the stores that the background work
	 * writes to.
	 */
	@Override
	protected void onPreExecute() {
		progressDialog.show();
		userDataSource.open();
		sessionDataSource.open();
	}
	
	/**
	 * A null message is reported as success with no text; anything else is reported as an error
	 * carrying that message.
	 */
	@Override
	protected void onPostExecute(String message) {
		userDataSource.close();
		sessionDataSource.close();
		progressDialog.dismiss();
		if (message == null) {
			callback.asyncTaskReturned(false, null);
		} else {
			callback.asyncTaskReturned(true, message);
		}
	}

}

/*
 * Sends the active session's selected fitting options to the server's recommendation_update.php
 * command and turns the XML reply into a Recommendation of driver and iron shafts, each with its
 * dealers. preExecute gets the shared MGSModel and opens the user and session data sources, and
 * postExecute closes them, so doInBackground needs preExecute to have run first. On a zero status
 * the server-issued session id is saved through the session data source, and the parsed
 * Recommendation replaces model.recommendation. The returned string is null on success and
 * otherwise holds the message to show.
 */
package com.obdenia.model;

import android.content.Context;

import com.obdenia.db.SessionDataSource;
import com.obdenia.db.UserDataSource;
import com.obdenia.exceptions.NonOkayException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateRecommendationTask extends MGSAsyncTask 
{
	MGSModel			model = null;
	UserDataSource 		userDataSource = null;
	SessionDataSource	sessionDataSource = null;
	
	public UpdateRecommendationTask(Context context, AsyncTaskCallback callback) 
	{
		super(context, callback);
	}

	@Override
	void preExecute() 
	{
		// Each data source opened here is closed once in postExecute.
		model = MGSModel.getInstance();
		userDataSource = new UserDataSource(context);
		userDataSource.open();
		sessionDataSource = new SessionDataSource(context);
		sessionDataSource.open();
	}

	@Override
	void postExecute() 
	{
		userDataSource.close();
		sessionDataSource.close();
	}

	
	@Override
	protected String doInBackground(Void... params) 
	{
		String						errorMessage = null;
		Session    session = model.getActiveSession();
		
		// Each option is sent as the value stored at options[shaftType][variable ordinal][selected
		// index]. For example, a selected Tempo index of 2 sends
		// options[shaftType][Tempo.ordinal()][2].value as a decimal string.
		postData.add(new BasicNameValuePair("guid", model.userId));
		postData.add(new BasicNameValuePair("rID", model.activeSession.sessionId));
		postData.add(new BasicNameValuePair("type", Integer.toString(session.shaftType)));
		postData.add(new BasicNameValuePair("tempo", Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.Tempo.ordinal()][session.selectedOptions[MGSModel.VariableNames.Tempo.ordinal()]].value)));
		postData.add(new BasicNameValuePair("transition", Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.Transition.ordinal()][session.selectedOptions[MGSModel.VariableNames.Transition.ordinal()]].value)));
		postData.add(new BasicNameValuePair("release", Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.Release.ordinal()][session.selectedOptions[MGSModel.VariableNames.Release.ordinal()]].value)));
		postData.add(new BasicNameValuePair("swingSpeed", Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.SwingSpeed.ordinal()][session.selectedOptions[MGSModel.VariableNames.SwingSpeed.ordinal()]].value)));
		postData.add(new BasicNameValuePair("flight",Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.FlightTendency.ordinal()][session.selectedOptions[MGSModel.VariableNames.FlightTendency.ordinal()]].value)));
		postData.add(new BasicNameValuePair("trajectory", Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.Trajectory.ordinal()][session.selectedOptions[MGSModel.VariableNames.Trajectory.ordinal()]].value)));
		postData.add(new BasicNameValuePair("control",Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.DistanceControl.ordinal()][session.selectedOptions[MGSModel.VariableNames.DistanceControl.ordinal()]].value)));
		postData.add(new BasicNameValuePair("price", Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.Price.ordinal()][session.selectedOptions[MGSModel.VariableNames.Price.ordinal()]].value)));
		// Manufacturer and app level are always sent as "0".
		postData.add(new BasicNameValuePair("manufacturerID", "0"));
		postData.add(new BasicNameValuePair("appLevel", "0"));
		
		try
		{
			doCommand("recommendation_update.php");

			// A missing or non-numeric status makes parseInt throw NumberFormatException, which
			// falls to the general catch and returns the generic contact error.
			int status = Integer.parseInt(getTextFromXML("ObdeNia/Recommendation/status"));		
			errorMessage = getTextFromXML("ObdeNia/Recommendation/statusMessage");

			// Only status 0 counts as success; any other status leaves the server's statusMessage
			// as the returned error.
			if (status == 0)
			{
				errorMessage = null;
				// The reply's sid overwrites the session id and is written before the shafts are
				// parsed, so it stays stored even if parsing the shafts then throws.
				session.sessionId = getTextFromXML("ObdeNia/Recommendation/sid");
				sessionDataSource.writeSession(session);
				Recommendation recommendation = new Recommendation();
				
				Node driverSummary = (Node) xpath.evaluate("ObdeNia/Recommendation/Shafts/Drivers", doc, XPathConstants.NODE);
				NodeList driverShafts = (NodeList) xpath.evaluate("Shaft", driverSummary, XPathConstants.NODESET);
				// Driver and iron results go into separate slots of the same Recommendation,
				// indexed by the Type ordinal.
				addRecommendationShafts(recommendation, driverSummary, driverShafts, Recommendation.Type.Driver.ordinal());
				
				Node ironSummary = (Node) xpath.evaluate("ObdeNia/Recommendation/Shafts/Irons", doc, XPathConstants.NODE);
				NodeList ironShafts = (NodeList) xpath.evaluate("Shaft", ironSummary, XPathConstants.NODESET);
				addRecommendationShafts(recommendation, ironSummary, ironShafts, Recommendation.Type.Iron.ordinal());
				
				// The model is updated only after both categories parse, so a failure keeps the
				// previous recommendation.
				model.recommendation = recommendation;
			}
		}
		catch(NonOkayException e)
		{
			// The message of a NonOkayException is returned to the caller unchanged.
			errorMessage = e.getMessage();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			errorMessage = "An error occured while attempting to contact the server. Please try again later.";
		}
		
		return errorMessage;
	}
	
	/**
	 * Fills slot type of recommendation. summary supplies the flex, spin, trajectory and weight
	 * for the whole category, and each node in shafts becomes one Shaft, appended in document
	 * order.
	 */
	void addRecommendationShafts(Recommendation	recommendation, Node summary, NodeList shafts, int type) throws XPathExpressionException
	{
		// String-valued XPath evaluation yields an empty string, not null, when the element is
		// absent, so these fields are "" in that case.
		recommendation.shaftFlex[type] = xpath.evaluate("shaftFlex", summary);
		recommendation.shaftSpin[type] = xpath.evaluate("shaftSpin", summary);
		recommendation.shaftTrajectory[type] = xpath.evaluate("shaftTrajectory", summary);
		recommendation.shaftWeight[type] = xpath.evaluate("shaftWeight", summary);
		
		for(int i = 0; i < shafts.getLength(); i++)
		{
			Shaft shaft = new Shaft();
			Node shaftItem = shafts.item(i);
			
			shaft.name = xpath.evaluate("shaftName", shaftItem);
			shaft.manufacturer = xpath.evaluate("manufacturer", shaftItem);

			shaft.imageURL = xpath.evaluate("shaftImage", shaftItem);
			if(shaft.imageURL != null && !shaft.imageURL.equals("") && !shaft.imageURL.startsWith("http://") && !shaft.imageURL.startsWith("https://"))
				shaft.imageURL = "http://" + shaft.imageURL;		
			
			shaft.weightActual = xpath.evaluate("shaftWeightActual", shaftItem);
			shaft.flex = xpath.evaluate("shaftFlex", shaftItem);
			shaft.torque = xpath.evaluate("shaftTorque", shaftItem);
			shaft.buttDiameter = xpath.evaluate("shaftButtDia", shaftItem);
			shaft.website = xpath.evaluate("manufacturerWeb", shaftItem);
			shaft.msrp = xpath.evaluate("msrp", shaftItem);
			// The dollar sign is always added, so a missing msrp shows as "$" alone.
			shaft.msrp = "$" + shaft.msrp;
			shaft.sqi = xpath.evaluate("qualityindex", shaftItem);
			shaft.spin = xpath.evaluate("spin", shaftItem);
			shaft.trajectory = xpath.evaluate("trajectory", shaftItem);
			
			NodeList dealers = (NodeList) xpath.evaluate("Dealers/dealer", shaftItem, XPathConstants.NODESET);
			
			for(int d = 0; d < dealers.getLength(); d++)
			{
				Dealer dealer = new Dealer();
				Node dealerItem = dealers.item(d);
				
				dealer.name = xpath.evaluate("name", dealerItem);
				dealer.address =  xpath.evaluate("address", dealerItem);
				dealer.website =  xpath.evaluate("website", dealerItem);
				// Dealer websites get the same scheme-prefixing rule as shaft images.
				if(dealer.website != null && !dealer.website.equals("") && !dealer.website.startsWith("http://") && !dealer.website.startsWith("https://"))
					dealer.website = "http://" + dealer.website;	
				dealer.phone =  xpath.evaluate("phone", dealerItem);
				dealer.lat =  xpath.evaluate("lat", dealerItem);
				dealer.lng =  xpath.evaluate("lng", dealerItem);
				// Any non-empty text counts as true, including "0"; only an absent or empty
				// element gives false.
				dealer.isPreferred = !"".equals(xpath.evaluate("preferred", dealerItem));
				dealer.hasLm = !"".equals(xpath.evaluate("lm", dealerItem));
				
				shaft.dealers.add(dealer);
			}
			
			recommendation.recommendations[type].add(shaft);
		}
	}
}

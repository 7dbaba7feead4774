/*
 * Sends the active session's answers to a server endpoint and turns the XML reply into a
 * Recommendation stored on the shared model. preExecute fetches the model and opens the user and
 * session data sources, and postExecute closes them. doInBackground builds postData from the
 * option values, calls doCommand, checks the reply status, saves the server's session id and
 * parses the driver and iron shaft sections through parseShafts. The result string is null on
 * success, or a message for the user otherwise.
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

public class NewRecommendationTask extends MGSAsyncTask {
	/**
	 * These stay null until preExecute sets them, and doInBackground depends on them.
	 */
	MGSModel model = null;
	UserDataSource userDataSource = null;
	SessionDataSource sessionDataSource = null;

	public NewRecommendationTask(Context context,
			final AsyncTaskCallback callback) {
		super(context, callback);
	}

	@Override
	void preExecute() {
		model = MGSModel.getInstance();
		userDataSource = new UserDataSource(context);
		userDataSource.open();

		sessionDataSource = new SessionDataSource(context);
		sessionDataSource.open();
	}

	@Override
	void postExecute() {
		userDataSource.close();
		sessionDataSource.close();
	}

	@Override
	protected String doInBackground(Void... params) {
		String error = null;
		Session session = model.getActiveSession();
		Node summary;

		postData.add(new BasicNameValuePair("guid", model.userId));
		postData.add(new BasicNameValuePair("type", Integer
				.toString(session.shaftType)));
		// Example: a driver session with tempo position 1 looks up optionsTempoDriver[1] and posts
		// tempo with that option's value.
		postData.add(new BasicNameValuePair("tempo", Integer
				.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.Tempo
						.ordinal()][session.selectedOptions[MGSModel.VariableNames.Tempo
						.ordinal()]].value)));
		postData
				.add(new BasicNameValuePair(
						"transition",
						Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.Transition
								.ordinal()][session.selectedOptions[MGSModel.VariableNames.Transition
								.ordinal()]].value)));
		postData.add(new BasicNameValuePair("release", Integer
				.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.Release
						.ordinal()][session.selectedOptions[MGSModel.VariableNames.Release
						.ordinal()]].value)));
		// Example: for a driver session with swing speed position 0, this posts the value of the
		// "106+ MPH" option.
		postData
				.add(new BasicNameValuePair(
						"swingSpeed",
						Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.SwingSpeed
								.ordinal()][session.selectedOptions[MGSModel.VariableNames.SwingSpeed
								.ordinal()]].value)));
		postData
				.add(new BasicNameValuePair(
						"flight",
						Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.FlightTendency
								.ordinal()][session.selectedOptions[MGSModel.VariableNames.FlightTendency
								.ordinal()]].value)));
		postData.add(new BasicNameValuePair("trajectory", Integer
				.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.Trajectory
						.ordinal()][session.selectedOptions[MGSModel.VariableNames.Trajectory
						.ordinal()]].value)));
		postData
				.add(new BasicNameValuePair(
						"control",
						Integer.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.DistanceControl
								.ordinal()][session.selectedOptions[MGSModel.VariableNames.DistanceControl
								.ordinal()]].value)));
		postData.add(new BasicNameValuePair("price", Integer
				.toString(MGSModel.options[session.shaftType][MGSModel.VariableNames.Price
						.ordinal()][session.selectedOptions[MGSModel.VariableNames.Price
						.ordinal()]].value)));
		// Both fields are always sent as the fixed text "0".
		postData.add(new BasicNameValuePair("manufacturerID", "0"));
		postData.add(new BasicNameValuePair("appLevel", "0"));

		try {
			int status;

			// Every read below queries the reply through getTextFromXML, or through xpath on doc,
			// after this call.
			doCommand("recommendation_new.php");

			// A status that is not a number throws NumberFormatException, which the generic
			// handler reports as a failure to contact the server.
			status = Integer
					.parseInt(getTextFromXML("ObdeNia/Recommendation/status"));
			// Read before the status check so it can be returned on a nonzero status. On success
			// it is overwritten with null.
			error = getTextFromXML("ObdeNia/Recommendation/statusMessage");

			if (status != 0) {
				return error;
			}

			// The sid is stored and persisted before the shafts are parsed, so a later parse
			// failure still leaves the session saved with its id.
			session.sessionId = getTextFromXML("ObdeNia/Recommendation/sid");
			sessionDataSource.writeSession(session);

			Recommendation recommendation = new Recommendation();
			NodeList shafts;

			// The Drivers element holds the summary fields, and its Shaft children are the
			// individual picks.
			summary = (Node) xpath.evaluate(
					"ObdeNia/Recommendation/Shafts/Drivers", doc,
					XPathConstants.NODE);
			shafts = (NodeList) xpath.evaluate("Shaft", summary,
					XPathConstants.NODESET);

			// Driver's ordinal 0 selects the slot in the summary arrays and the list in
			// recommendations.
			parseShafts(recommendation, summary, shafts,
					Recommendation.Type.Driver.ordinal());

			summary = (Node) xpath.evaluate(
					"ObdeNia/Recommendation/Shafts/Irons", doc,
					XPathConstants.NODE);
			shafts = (NodeList) xpath.evaluate("Shaft", summary,
					XPathConstants.NODESET);

			parseShafts(recommendation, summary, shafts,
					Recommendation.Type.Iron.ordinal());

			// Reached only after both sections parse, so any exception leaves the previous
			// recommendation in place.
			model.recommendation = recommendation;
			error = null;
		} catch (NonOkayException e) {
			// The exception's message is handed back unchanged as the user-facing error.
			return e.getMessage();

		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, including bad XML or a bad status number, gets this fixed
			// message.
			return "An error occured while attempting to contact the server. Please try again later.";
		}

		return error;
	}

	/**
	 * Fills the four summary strings at index type, then appends one Shaft per node, each with its
	 * dealers. A missing element evaluates to an empty string.
	 */
	void parseShafts(Recommendation recommendation, Node summary,
			NodeList shafts, int type) throws XPathExpressionException {
		recommendation.shaftFlex[type] = xpath.evaluate("shaftFlex",
				summary);
		recommendation.shaftSpin[type] = xpath.evaluate("shaftSpin",
				summary);
		recommendation.shaftTrajectory[type] = xpath.evaluate(
				"shaftTrajectory", summary);
		recommendation.shaftWeight[type] = xpath.evaluate(
				"shaftWeight", summary);

		for (int i = 0; i < shafts.getLength(); i++) {
			Node shaftNode;
			Shaft shaft = new Shaft();
			NodeList dealers;

			shaftNode = shafts.item(i);

			shaft.name = xpath.evaluate("shaftName", shaftNode);
			shaft.manufacturer = xpath.evaluate("manufacturer",
					shaftNode);
			shaft.imageURL = xpath.evaluate("shaftImage", shaftNode);

			if (shaft.imageURL != null && !shaft.imageURL.equals("")
					&& !shaft.imageURL.startsWith("http://") && !shaft.imageURL.startsWith("https://")) {
				shaft.imageURL = "http://" + shaft.imageURL;
			}

			shaft.weightActual = xpath.evaluate("shaftWeightActual",
					shaftNode);
			shaft.flex = xpath.evaluate("shaftFlex", shaftNode);
			shaft.torque = xpath.evaluate("shaftTorque", shaftNode);
			shaft.buttDiameter = xpath.evaluate("shaftButtDia",
					shaftNode);
			shaft.website = xpath.evaluate("manufacturerWeb",
					shaftNode);
			shaft.msrp = xpath.evaluate("msrp", shaftNode);
			// The "$" is added unconditionally, so a missing msrp becomes just "$".
			shaft.msrp = "$" + shaft.msrp;
			shaft.sqi = xpath.evaluate("qualityindex", shaftNode);
			shaft.spin = xpath.evaluate("spin", shaftNode);
			shaft.trajectory = xpath.evaluate("trajectory", shaftNode);

			// Each shaft may list zero or more dealers, and an empty list adds none.
			dealers = (NodeList) xpath.evaluate("Dealers/dealer", shaftNode,
					XPathConstants.NODESET);

			for (int j = 0; j < dealers.getLength(); j++) {
				Node dealerNode;
				Dealer dealer = new Dealer();

				dealerNode = dealers.item(j);

				dealer.name = xpath.evaluate("name", dealerNode);
				dealer.address = xpath.evaluate("address", dealerNode);
				dealer.website = xpath.evaluate("website", dealerNode);

				if (dealer.website != null && !dealer.website.equals("")
						&& !dealer.website.startsWith("http://") && !dealer.website.startsWith("https://")) {
					dealer.website = "http://" + dealer.website;
				}

				dealer.phone = xpath.evaluate("phone", dealerNode);
				dealer.lat = xpath.evaluate("lat", dealerNode);
				dealer.lng = xpath.evaluate("lng", dealerNode);
				// True when the element has any text. A missing or empty element gives false, and
				// the lm flag below works the same way.
				dealer.isPreferred = !"".equals(xpath.evaluate("preferred",
						dealerNode));
				dealer.hasLm = !"".equals(xpath.evaluate("lm", dealerNode));

				shaft.dealers.add(dealer);
			}

			// Appended in reply order to the raw Vector for this type.
			recommendation.recommendations[type].add(shaft);
		}
	}
}

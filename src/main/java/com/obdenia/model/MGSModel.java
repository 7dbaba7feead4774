/*
 * Holds the questionnaire catalogue used to build a fitting request, plus the shared state for the
 * current session and the last result. The variable names, the descriptions and each row of option
 * arrays all follow one index order, set by the VariableNames enum.
 * options[shaftType][variable][choice] reaches a single VariableOption, whose value field
 * NewRecommendationTask posts to the server. getInstance lazily creates one shared object, whose
 * activeSession, recommendation and userId fields tasks such as NewRecommendationTask read and
 * write.
 */
package com.obdenia.model;

import com.obdenia.lite.R;

public class MGSModel{
	private static final String LOGTAG = "mgs-model";
	
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	static MGSModel instance;
	static final Object lock = new Object();
	
	private MGSModel(){ }
	
	/**
	 * The first call creates the object, and every later call returns that same object, so state
	 * set through one caller is seen by all.
	 */
	public static MGSModel getInstance(){
		if(instance == null){
			instance = new MGSModel();
		}
		
		return instance;
	}
	
	/**
	 * Display labels, where index i matches VariableNames ordinal i and row i of optionsDriver and
	 * optionsIron. For example, index 3 is "Swing Speed", which is VariableNames.SwingSpeed and
	 * optionsSwingSpeedDriver.
	 */
	public static final String[] variableNames = {"Tempo", "Transition", "Release", "Swing Speed", "Flight Tendency", "Trajectory", "Distance/Control", "Price"};
							
	/**
	 * Eight help texts in the same order as variableNames, so entry i explains variable i.
	 */
	public static final String[] variableDescriptions = {	
		"Tempo is the general timing of the golf swing from takeaway to impact.  Most golfers have a medium tempo, so if you are unsure, select Medium.",
		"Transition is the timing of the move from the backswing to the forward swing motion.  Over 70% of all golfers have a medium transition so if you are unsure, select Medium.",
		"Release is the point in the swing where the club head is moving the fastest.  This is usually when the wrists unhinge.  Most amateur golfers have a middle release while low handicap players typically have a late release.  If you are unsure, select Middle.",
		"My swing speed or club head speed.",
		"These are the tendencies to hit the ball in a particular direction on most shots.",
		"Trajectory is the launch of the ball and the resulting maximum height during ball flight.",
		"Golf shafts can help deliver more distance and/or more control depending how they match my swing.",
		"This is the shafts MSRP (Manufacturer Suggested Retail Price).  Installation may be extra."};
	
	/**
	 * The ordinals 0 to 7 are the indices used into variableNames, the option rows and
	 * Session.selectedOptions. Reordering these constants would shift every one of those lookups.
	 */
	public enum VariableNames{
		Tempo, Transition, Release, SwingSpeed, FlightTendency, Trajectory, DistanceControl, Price
	}
	
	/**
	 * Session.selectedOptions stores a position in this array, and the trailing integer is a
	 * separate number. For tempo the two coincide as 0, 1 and 2.
	 */
	public static final VariableOption[] optionsTempoDriver = new VariableOption[]{
		new VariableOption("Slow", "I have a relatively slow tempo that takes almost two seconds.", R.drawable.tempo_slow, 0),
		new VariableOption("Medium", "I have a medium tempo that takes a little more than a second.", R.drawable.tempo_medium, 1),
		new VariableOption("Fast", "My tempo is very fast.", R.drawable.tempo_fast, 2)};
	
	/**
	 * Refers to the same array object as the driver row, so driver and iron share these entries,
	 * and editing one edits both.
	 */
	public static final VariableOption[] optionsTempoIron = optionsTempoDriver;
	
	public static final VariableOption[] optionsTransitionDriver = new VariableOption[]{
		new VariableOption("Slow", "My transition is relatively slow, almost like I pause at the top.  My shaft shows little bend.", R.drawable.transition_slow, 0),
		new VariableOption("Medium", "My transition is pretty smooth but strong.  My shaft shows moderate bend.", R.drawable.transition_medium, 1),
		new VariableOption("Fast", "My transition is aggressive and powerful from the top.  My shaft shows a lot of bend.", R.drawable.transition_fast, 2)};
	
	public static final VariableOption[] optionsTransitionIron = optionsTransitionDriver;
	
	public static final VariableOption[] optionsReleaseDriver = new VariableOption[]{
		new VariableOption("Early", "I tend to let my wrists unhinge very early, usually about waist high.", R.drawable.release_early, 0),
		new VariableOption("Middle", "I hold my wrist position fairly well but release somewhere between my waist and knees.", R.drawable.release_middle, 1),
		new VariableOption("Late", "I have a very late release and snap my wrist through the ball.", R.drawable.release_late, 2)};
	
	public static final VariableOption[] optionsReleaseIron = optionsReleaseDriver;
	
	/**
	 * Listed fastest first, so the trailing numbers run from 4 down to 0. Position 0 ("106+ MPH")
	 * carries 4, and position 4 carries 0.
	 */
	public static final VariableOption[] optionsSwingSpeedDriver = new VariableOption[]{
		new VariableOption("106+ MPH", "281+ yards.\nBall speed 151+ mph", R.drawable.swing_speed_0, 4),
		new VariableOption("96 - 105 MPH", "246-280 yards.\nBall speed 136-150 mph", R.drawable.swing_speed_1, 3),
		new VariableOption("86 - 95 MPH", "211-245 yards. \nBall speed 121-135 mph", R.drawable.swing_speed_2, 2),
		new VariableOption("76 - 85 MPH", "176-210 yards. \nBall speed 106-120 mph", R.drawable.swing_speed_3, 1),
		new VariableOption("<75 MPH", "<175 yards.\nBall speed <105 mph", R.drawable.swing_speed_4, 0)};
	
	/**
	 * Iron labels and texts are its own, but the images and trailing numbers 4 to 0 are the same
	 * as the driver row, position by position.
	 */
	public static final VariableOption[] optionsSwingSpeedIron = new VariableOption[]{
		new VariableOption("90+ MPH", ">180 yards. \nBall speed >115 mph", R.drawable.swing_speed_0, 4),
		new VariableOption("81 - 90 MPH", "156-180 yards. \nBall speed 106-115 mph", R.drawable.swing_speed_1, 3),
		new VariableOption("71 - 80 MPH", "131-155 yards. \nBall speed 91-105 mph", R.drawable.swing_speed_2, 2),
		new VariableOption("61 - 70 MPH", "116-130 yards. \nBall speed 71-90 mph", R.drawable.swing_speed_3, 1),
		new VariableOption("<60 MPH", "<115 yards. \nBall speed <80 mph", R.drawable.swing_speed_4, 0)};
	
	/**
	 * Five choices ordered from hook to slice, with the trailing number equal to the position, 0
	 * to 4.
	 */
	public static final VariableOption[] optionsFlightTendencyDriver = new VariableOption[]{
		new VariableOption("Hook", "My ball starts slightly left of target and moves dramatically farther left.", R.drawable.tendency_hook, 0),
		new VariableOption("Draw", "My ball starts mostly straight and then moves slightly left of target.", R.drawable.tendency_draw, 1),
		new VariableOption("Straight", "My ball starts straight and stays mostly straight.", R.drawable.tendency_straight, 2),
		new VariableOption("Fade", "My ball starts mostly straight and then moves slightly right of target.", R.drawable.tendency_fade, 3),
		new VariableOption("Slice", "My ball starts right of target and moves dramatically farther right.", R.drawable.tendency_slice, 4)};
	
	public static final VariableOption[] optionsFlightTendencyIron = optionsFlightTendencyDriver;
	
	/**
	 * The trailing number equals the position, so "It's Good" at position 2 carries 2.
	 */
	public static final VariableOption[] optionsTrajectoryDriver = new VariableOption[]{
		new VariableOption("Higher", "I need to hit the ball higher.  My shots are too low.", R.drawable.trajectory_higher, 0),
		new VariableOption("Lower", "I need to hit the ball lower.  I get very little roll.", R.drawable.trajectory_lower, 1),
		new VariableOption("It's Good", "I am happy with my ball flight.", R.drawable.trajectory_good, 2)};
	
	public static final VariableOption[] optionsTrajectoryIron = optionsTrajectoryDriver; 
	
	public static final VariableOption[] optionsDistanceControlDriver = new VariableOption[]{
		new VariableOption("Distance", "I need more distance off the tee.", R.drawable.distance_distance, 0),
		new VariableOption("Distance and Control", "I certainly would like more distance but not totally at the expense of control.", R.drawable.distance_balanced, 1),
		new VariableOption("Control", "I hit the ball a long ways but need better control.", R.drawable.distance_control, 2)};
	
	public static final VariableOption[] optionsDistanceControlIron = optionsDistanceControlDriver; 
	
	/**
	 * Listed most expensive first, so position 0 ("Pro Tour") carries 3 and position 3 ("Classic")
	 * carries 0.
	 */
	public static final VariableOption[] optionsPriceDriver = new VariableOption[]{
		new VariableOption("Pro Tour", "MSRP > $225", R.drawable.price3, 3),
		new VariableOption("Tour", "MSRP $126 - $225", R.drawable.price2, 2),
		new VariableOption("Elite", "MSRP $76 - $125", R.drawable.price1, 1),
		new VariableOption("Classic", "MSRP < $75", R.drawable.price0, 0)};
	
	/**
	 * The texts give separate steel and graphite ranges. The images and trailing numbers match the
	 * driver price row position by position.
	 */
	public static final VariableOption[] optionsPriceIron = new VariableOption[]{
		new VariableOption("Pro Tour", "MSRP > $50 steel\n> $90 graphite", R.drawable.price3, 3),
		new VariableOption("Tour", "MSRP $36 - $50 steel\n$56 - $90 graphite", R.drawable.price2, 2),
		new VariableOption("Elite", "MSRP $26 -$35 steel\n$36 - $55 graphite", R.drawable.price1, 1),
		new VariableOption("Classic", "MSRP < $25 steel\n$35 graphite", R.drawable.price0, 0)};
	
	/**
	 * Row index equals the VariableNames ordinal, so optionsDriver[VariableNames.Price.ordinal()]
	 * is optionsPriceDriver.
	 */
	public static final VariableOption[][] optionsDriver = {optionsTempoDriver, optionsTransitionDriver, optionsReleaseDriver, optionsSwingSpeedDriver, optionsFlightTendencyDriver, optionsTrajectoryDriver, optionsDistanceControlDriver, optionsPriceDriver};
	
	/**
	 * Same row order as optionsDriver, so the same ordinal picks the matching iron row.
	 */
	public static final VariableOption[][] optionsIron = {optionsTempoIron, optionsTransitionIron, optionsReleaseIron, optionsSwingSpeedIron, optionsFlightTendencyIron, optionsTrajectoryIron, optionsDistanceControlIron, optionsPriceIron};
	
	/**
	 * The first index is Session.shaftType, where 0 is driver and 1 is iron. For example,
	 * options[1][3] is optionsSwingSpeedIron.
	 */
	public static final VariableOption[][][] options = {optionsDriver, optionsIron};
	
	/**
	 * Shared by reference, so NewRecommendationTask reads the answers from this session and writes
	 * the server's sid into it.
	 */
	public Session activeSession = null;
	/**
	 * Stays null until NewRecommendationTask finishes parsing a successful reply, and only then is
	 * replaced.
	 */
	public Recommendation recommendation = null;
	/**
	 * Posted as the guid field of a recommendation request, and null until assigned.
	 */
	public String userId = null;
	
	/**
	 * Stores the reference itself, so later edits to the session object are visible through
	 * getActiveSession.
	 */
	public void setActiveSession(Session session){
		activeSession = session;
	}
	
	public Session getActiveSession(){
		return activeSession;
	}
}

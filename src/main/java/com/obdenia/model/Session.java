/*
 * Holds one fitting session: its eight questionnaire answers, its shaft type and its
 * launch-monitor readings. It is Serializable, and VARIABLE_NOT_SET marks any field not yet
 * filled. allOptionsSet checks that the answers are complete, and resetSession clears them.
 */
package com.obdenia.model;

import java.io.Serializable;

public class Session implements Serializable{
	private static final long serialVersionUID = -4381941473535530380L;
	/**
	 * This sentinel is also far outside any option array, so it is never a usable position.
	 */
	public static final int VARIABLE_NOT_SET = -999999;

    public int id = VARIABLE_NOT_SET;
    public String sessionId = null;
    public String name = "New Session";
    public int shaftType = 0;//0 - driver, 1 - irons
    /**
     * Indexed by the VariableNames ordinal. Each entry is a position in the matching MGSModel
     * options row.
     */
    public int[] selectedOptions = {VARIABLE_NOT_SET, VARIABLE_NOT_SET, VARIABLE_NOT_SET, VARIABLE_NOT_SET, VARIABLE_NOT_SET, VARIABLE_NOT_SET, VARIABLE_NOT_SET, VARIABLE_NOT_SET};
    
    public float launchMonitorLaunchAngle = VARIABLE_NOT_SET;
    public float launchMonitorSpinRate = VARIABLE_NOT_SET;
    public float launchMonitorAttackAngle = VARIABLE_NOT_SET;
    public float launchMonitorSwingSpeed = VARIABLE_NOT_SET;
    public float launchMonitorBallSpeed = VARIABLE_NOT_SET;
    public float launchMonitorLandingAngle = VARIABLE_NOT_SET;
    
    /**
     * Returns false as soon as any answer still holds the sentinel, and true only when all eight
     * are set.
     */
    public Boolean allOptionsSet(){
		for(int i=0; i<selectedOptions.length; i++){
		    if(selectedOptions[i] == VARIABLE_NOT_SET){
		    	return false;
		    }
		}
		return true;
    }
    
    /**
     * Clears the name, the answers and the readings. It leaves id, sessionId and shaftType
     * unchanged.
     */
    public void resetSession(){
    	name = "New Session";
    	for(int i=0; i<selectedOptions.length; i++){
    		selectedOptions[i] = VARIABLE_NOT_SET;
    	    }
    	launchMonitorLaunchAngle = VARIABLE_NOT_SET;
        launchMonitorSpinRate = VARIABLE_NOT_SET;
        launchMonitorAttackAngle = VARIABLE_NOT_SET;
        launchMonitorSwingSpeed = VARIABLE_NOT_SET;
        launchMonitorBallSpeed = VARIABLE_NOT_SET;
        launchMonitorLandingAngle = VARIABLE_NOT_SET;
    }
}

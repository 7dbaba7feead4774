/*
 * Holds the result of one recommendation request: summary strings and a list of recommended shafts
 * for each category. Every array is indexed by the Type ordinal.
 */
package com.obdenia.model;

import java.util.Vector;

public class Recommendation {
    public String[] shaftWeight = {"", "","", ""};
    public String[] shaftFlex = {"", "", "", ""};
    public String[] shaftTrajectory = {"", "", "", ""};
    public String[] shaftSpin = {"", "", "", ""};

    public Vector<Shaft> driverRecommendations = new Vector<Shaft>();
    public Vector<Shaft> ironRecommendations = new Vector<Shaft>();
    public Vector<Shaft> hybridRecommendations = new Vector<Shaft>();
    public Vector<Shaft> woodRecommendations = new Vector<Shaft>();
    /**
     * Holds the same four Vector objects, so adding through recommendations[i] changes the named
     * list too.
     */
    public Vector[] recommendations = {driverRecommendations, ironRecommendations, hybridRecommendations, woodRecommendations};

    public enum Type{
	Driver, Iron, Hybrid, Wood
    }
}

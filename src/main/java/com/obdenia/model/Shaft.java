/*
 * Holds one recommended shaft. parseShafts fills its fields with text from the reply and appends a
 * Dealer for each dealer element; image starts out null.
 */
package com.obdenia.model;

import android.graphics.Bitmap;

import java.util.Vector;

public class Shaft{
	public String name;
	public String manufacturer;
	public String imageURL;
	public Bitmap image = null;
	public String weightActual;
	public String flex;
	public String torque;
	public String buttDiameter;
	public String website;
	public String msrp;
	public String sqi;
	public String trajectory;
	public String spin;
	public String url;
	public Vector<Dealer> dealers = new Vector<Dealer>();
}

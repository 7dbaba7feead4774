/*
 * Holds one dealer's name, contact details and coordinates as strings that default to empty, plus
 * two flags; toString renders all but hasLm as pipe-separated, bracketed fields.
 */
package com.obdenia.model;

public class Dealer {

	public	String	name = "";
	public	String	address = "";
	public	String	website = "";
	public	String	phone = "";
	public	String	lat = "";
	public	String	lng = "";
	public	Boolean	hasLm;
	public	Boolean	isPreferred = false;
	
	@Override	public String toString() {
		return "Dealer" +
			"|name=[" + name + "]" +
			"|address=[" + address + "]" +
			"|website=[" + website + "]" +
			"|phone=[" + phone + "]" +
			"|location=[" + lat + "," + lng + "]" +
			"|preferred=[" + isPreferred + "]";
	}
}

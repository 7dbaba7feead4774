/*
 * Plain profile holder whose fields default to empty text, "0" for the three spinner-backed fields
 * and 0 for country. The height is a single string of total inches. The feet and inch accessors
 * split and rebuild that string, and each setter keeps the other part.
 */
package com.obdenia.model;

/**
 * The golfer's profile. Gender, handicap and handedness hold spinner positions as text; the
 * height is kept in inches as text, the one field that is stored and sent.
 */
public class User {

	private String id = "";
	private String email = "";
	private String firstName = "";
	private String lastName = "";
	private String height = "";
	private String weight = "";
	private String handicap = "0";
	private String postalCode = "";
	private String age = "";
	private String gender = "0";
	private String handedness = "0";
	private int country = 0;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }

	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }

	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }

	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }

	public String getWeight() { return weight; }
	public void setWeight(String weight) { this.weight = weight; }

	public String getHandicap() { return handicap; }
	public void setHandicap(String handicap) { this.handicap = handicap; }

	public String getPostalCode() { return postalCode; }
	public void setPostalCode(String postalCode) { this.postalCode = postalCode; }

	public String getAge() { return age; }
	public void setAge(String age) { this.age = age; }

	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }

	public String getHandedness() { return handedness; }
	public void setHandedness(String handedness) { this.handedness = handedness; }

	public int getCountry() { return country; }
	public void setCountry(int country) { this.country = country; }

	private int heightInches() {
		// An empty or null height counts as 0 inches; text that is not a whole number makes
		// parseInt throw.
		return height == null || height.equals("") ? 0 : Integer.parseInt(height);
	}

	/**
	 * For a height of "70": 70 / 12 = 5 feet and 70 % 12 = 10 inches.
	 */
	public int getHeightFt() { return heightInches() / 12; }
	/**
	 * Setting 6 feet on "70" keeps the 10 inches and stores "82".
	 */
	public void setHeightFt(int feet) { height = Integer.toString(feet * 12 + getHeightIn()); }

	public int getHeightIn() { return heightInches() % 12; }
	/**
	 * No range is checked: setHeightIn(14) on "60" stores "74", which reads back as 6 ft 2 in.
	 */
	public void setHeightIn(int inches) { height = Integer.toString(getHeightFt() * 12 + inches); }
}

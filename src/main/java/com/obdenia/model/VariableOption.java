package com.obdenia.model;

/**
 * One answer to a question: its label, its help text, its image resource and the value sent to
 * the server.
 */
public class VariableOption {

	public String name;
	public String description;
	public int image;
	public int value;

	public VariableOption(String name, String description, int image, int value) {
		this.name = name;
		this.description = description;
		this.image = image;
		this.value = value;
	}
}

package com.obvezo.xmldata.peer;

/**
 * A name / value pair taken from a structured property, such as a fields table row
 * (XPath, kind) or a storage row (field, storage).
 */
public class PropertyValue {
	private final String name;
	private final String value;

	public PropertyValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PropertyValue)) {
			return false;
		}
		PropertyValue pv = (PropertyValue) other;
		// String.valueOf makes a null part equal to another null part, and also to the text
		// "null".
		return String.valueOf(name).equals(String.valueOf(pv.name)) && String.valueOf(value).equals(String.valueOf(pv.value));
	}

	@Override
	public int hashCode() {
		// Built from the same String.valueOf forms as equals, so equal pairs hash alike.
		return String.valueOf(name).hashCode() * 31 + String.valueOf(value).hashCode();
	}
}

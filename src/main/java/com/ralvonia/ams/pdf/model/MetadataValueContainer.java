/*
 * Wraps one MetadataValue; the field is package-private, so same-package code may read it
 * directly.
 */
package com.ralvonia.ams.pdf.model;

public class MetadataValueContainer {

	MetadataValue value;

	public MetadataValue getMetadataValue() {
		return value;
	}

	public void setMetadataValue(MetadataValue value) {
		this.value = value;
	}
}

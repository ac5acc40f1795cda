/*
 * Wraps an asset's list of metadata fields.
 */
package com.ralvonia.ams.pdf.model;

import java.util.ArrayList;
import java.util.List;

public class Metadata {

	/**
	 * Starts empty rather than null; only a setter call with null makes the getter return null.
	 */
	private List<MetadataField> metadata_element_list = new ArrayList<MetadataField>();

	public List<MetadataField> getMetadataElementList() {
		return metadata_element_list;
	}

	public void setMetadataElementList(List<MetadataField> metadata_element_list) {
		this.metadata_element_list = metadata_element_list;
	}
}

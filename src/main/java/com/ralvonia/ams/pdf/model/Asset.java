/*
 * Holds an asset's metadata, the id of its metadata model and its list of security policies as
 * plain get/set properties; nothing is checked or copied.
 */
package com.ralvonia.ams.pdf.model;

import java.util.List;

public class Asset {
	private Metadata metadata;
	private String metadata_model_id;
	/**
	 * Starts null; the getter returns whatever list was last set.
	 */
	private List<SecurityPolicyList> security_policy_list;

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public String getMetadataModelId() {
		return metadata_model_id;
	}

	public void setMetadataModelId(String metadata_model_id) {
		this.metadata_model_id = metadata_model_id;
	}

	public List<SecurityPolicyList> getSecurityPolicyList() {
		return security_policy_list;
	}

	public void setSecurityPolicyList(List<SecurityPolicyList> security_policy_list) {
		this.security_policy_list = security_policy_list;
	}
}

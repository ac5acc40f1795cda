/*
 * Wraps a single AssetResource so it can be passed or nested as one property.
 */
package com.ralvonia.ams.pdf.model;

public class AssetResourceContainer {
	private AssetResource asset_resource;

	public AssetResource getAssetResource() {
		return asset_resource;
	}

	public void setAssetResource(AssetResource asset_resource) {
		this.asset_resource = asset_resource;
	}
}

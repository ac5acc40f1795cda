package com.artesia.asset;

/** Stand-in for the Media Management SDK's AssetIdentifier: an asset's id (UOI_ID). */
public class AssetIdentifier {
	private final String id;

	public AssetIdentifier(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}

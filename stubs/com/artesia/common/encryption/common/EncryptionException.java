package com.artesia.common.encryption.common;

/** Stand-in for the Media Management SDK's EncryptionException. */
public class EncryptionException extends Exception {

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}

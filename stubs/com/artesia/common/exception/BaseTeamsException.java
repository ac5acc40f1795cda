package com.artesia.common.exception;

/** Stand-in for the Media Management SDK's BaseTeamsException. */
public class BaseTeamsException extends Exception {

	public BaseTeamsException(String message) {
		super(message);
	}
}

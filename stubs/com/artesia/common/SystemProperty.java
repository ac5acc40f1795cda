package com.artesia.common;

/** Stand-in for the Media Management SDK's SystemProperty: where the server is installed. */
public class SystemProperty {

	public static String getTeamsHome() {
		return System.getProperty("TEAMS_HOME", System.getenv("TEAMS_HOME"));
	}
}

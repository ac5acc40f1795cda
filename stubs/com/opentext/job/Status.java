package com.opentext.job;

/** Stand-in for the Media Management job engine's job Status. */
public enum Status {
	INPROGRESS, FAILED, COMPLETED
}

package com.opentext.server.job.step;

/** Stand-in for the Media Management job engine's StepStatus. */
public enum StepStatus {
	COMPLETED, FAILED
}

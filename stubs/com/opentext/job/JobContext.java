package com.opentext.job;

import java.util.Map;

/** Stand-in for the Media Management job engine's JobContext: the values a job hands its steps. */
public class JobContext {
	private final Map<String, Object> data;

	public JobContext(Map<String, Object> data) {
		this.data = data;
	}

	public Map<String, Object> getData() {
		return data;
	}
}

package com.opentext.server.job.step;

import com.artesia.common.exception.BaseTeamsException;
import com.artesia.security.SecuritySession;
import com.opentext.job.JobContext;

/** Stand-in for the Media Management job engine's BaseStep: a custom job step, and the "{name}" look-up in its context. */
public abstract class BaseStep {

	public abstract StepStatus executeStep(JobData jobData, JobContext jobContext, SecuritySession securitySession)
			throws BaseTeamsException;

	public Object getDataFromContext(String name, JobContext jobContext) {
		return jobContext.getData().get(name.substring(1, name.length() - 1));
	}
}

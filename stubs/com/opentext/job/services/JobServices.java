package com.opentext.job.services;

import com.artesia.common.exception.BaseTeamsException;
import com.artesia.security.SecuritySession;
import com.opentext.job.Status;

import standin.MediaManagerHost;

/** Stand-in for the Media Management SDK's JobServices: reads the jobs of the stand-in server in this JVM. */
public class JobServices {

	public static JobServices getInstance() {
		return new JobServices();
	}

	public Status retrieveJobStatus(long jobId, SecuritySession securitySession) throws BaseTeamsException {
		Status status = MediaManagerHost.jobs.get(jobId);
		if (status == null) {
			throw new BaseTeamsException("No job " + jobId);
		}
		return status;
	}
}

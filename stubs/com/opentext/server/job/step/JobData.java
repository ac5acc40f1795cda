package com.opentext.server.job.step;

/** Stand-in for the Media Management job engine's JobData. */
public class JobData {
}

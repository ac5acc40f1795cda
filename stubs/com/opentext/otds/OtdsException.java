package com.opentext.otds;

/** Stand-in for the OTDS client's OtdsException. */
public class OtdsException extends Exception {
}

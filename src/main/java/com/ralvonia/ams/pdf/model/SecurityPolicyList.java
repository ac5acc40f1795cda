/*
 * Empty model class in the pdf model package, with no members.
 */
package com.ralvonia.ams.pdf.model;

public class SecurityPolicyList {
}

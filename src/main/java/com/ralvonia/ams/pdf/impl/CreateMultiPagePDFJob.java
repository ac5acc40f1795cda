/*
 * Declares an empty class with no fields or methods.
 */
package com.ralvonia.ams.pdf.impl;

public class CreateMultiPagePDFJob {
}

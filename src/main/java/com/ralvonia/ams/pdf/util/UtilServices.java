/*
 * Reads the first line of a credential file, decrypts it with EncryptDecrypt, and splits the plain
 * text on newlines into a user and a password for DBCredentials; it also has a null-or-empty
 * string check.
 */
package com.ralvonia.ams.pdf.util;

import com.artesia.common.encryption.common.EncryptionException;
import com.artesia.common.encryption.encryption.EncryptDecrypt;
import com.ralvonia.ams.pdf.model.DBCredentials;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class UtilServices {
	
	public static DBCredentials getAuthenticationData(String fileLocation) throws IOException, EncryptionException{

       
		File secFile = new File(fileLocation);
		BufferedReader br = new BufferedReader(
				new InputStreamReader(new FileInputStream(secFile)));

		String fileData = null;
		try { 
			fileData = br.readLine();
		} catch (IOException e) {
			throw new IOException("Error reading file: " + secFile, e);
		} finally {
			try {
				// The reader is closed in finally, so it is closed even when readLine fails.
				br.close();
			} catch (IOException e) {
				throw new IOException("Unable to close stream, opened for file  "
						+ secFile.toString() + " with exception ", e);
			}
		}

		String data = EncryptDecrypt.decryptString(fileData);

		// Decrypted text can hold a literal backslash followed by n; it becomes a real line break
		// so the tokenizer can split it, but only when the first one is past index 0.
		if (data.indexOf("\\n")>0) {
			data = data.replace("\\n","\n");
		}

		StringTokenizer tokens = new StringTokenizer(data, "\n");
		// The first two non-empty lines are user and password, and fewer than two throws
		// NoSuchElementException.
		String user = tokens.nextToken().trim();
		String password = tokens.nextToken().trim();
		
		DBCredentials credentials = new DBCredentials(user, password);

		return credentials;

	}
	

	
	
	/**
	 * Returns true for null or "", while a string of only spaces counts as non-empty.
	 */
	public static Boolean isNullorEmpty(String value) {
		if (null==value || "".equals(value)) {
			return true;
		}
		return false;
	}

	
}

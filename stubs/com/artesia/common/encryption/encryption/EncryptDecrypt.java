package com.artesia.common.encryption.encryption;

import com.artesia.common.encryption.common.EncryptionException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the Media Management SDK's EncryptDecrypt. It undoes the stand-in's own plain scheme (Base64), the one
 * the stand-in server writes servers/TEAMS_SEC_Srv.cfg with; it is not the server's cipher.
 */
public class EncryptDecrypt {

	public static String decryptString(String encrypted) throws EncryptionException {
		try {
			return new String(Base64.getDecoder().decode(encrypted), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new EncryptionException("Not an encrypted string", e);
		}
	}
}

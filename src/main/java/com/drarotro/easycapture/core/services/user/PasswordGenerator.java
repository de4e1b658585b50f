/*
 * Builds a 24-character password by drawing each character independently, through one shared
 * SecureRandom, from a fixed alphabet.
 */
package com.drarotro.easycapture.core.services.user;

import java.security.SecureRandom;

/**
 * Builds random passwords for temporary accesses.
 */
public final class PasswordGenerator {

	/**
	 * The alphabet leaves out I, O, l, 0 and 1, which gives 57 characters, so each draw is
	 * nextInt(57).
	 */
	private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
	private static final int LENGTH = 24;
	private static final SecureRandom secureRandom = new SecureRandom(); //threadsafe

	private PasswordGenerator() {
	}

	public static String generatePassword() {
		final StringBuilder password = new StringBuilder(LENGTH);
		for (int i = 0; i < LENGTH; i++) {
			password.append(CHARACTERS.charAt(secureRandom.nextInt(CHARACTERS.length())));
		}
		return password.toString();
	}
}

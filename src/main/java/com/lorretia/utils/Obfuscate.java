package com.lorretia.utils;

/**
 * Stand-in for the decoder of the app's hidden strings. It decodes nothing: the hidden values
 * stay hidden and every call gives an empty string.
 */
public class Obfuscate {

	public static String AESDecoder(byte[] encoded) {
		return "";
	}
}

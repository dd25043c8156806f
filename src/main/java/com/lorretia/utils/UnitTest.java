package com.lorretia.utils;

public class UnitTest {
	static byte[] username = {};
	public static void main(String[] args){
		String decrypted = Obfuscate.AESDecoder(username);
		System.out.println(decrypted);

	}
}

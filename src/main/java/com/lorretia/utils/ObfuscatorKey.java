/*
 * Wraps a byte array as a secret key whose algorithm name is decoded from a second byte array, and
 * derives an IV of the requested length from the same key bytes.
 */
package com.lorretia.utils;

import javax.crypto.spec.SecretKeySpec;

public class ObfuscatorKey extends SecretKeySpec{
	private static byte [] key = {};
	public ObfuscatorKey() {
		super(key, decode(new byte[]{}));
	}
	
	private static String decode(byte[] bytes) {
		String decoded = null;
		try {
			for (int i=0; i<bytes.length; ++i) {
				// Each byte is XOR-ed with (i % 128) + 128, so byte 0 flips against 128 and byte 1
				// against 129.
				bytes[i] ^= ((i % 128) + 128);
			}
			decoded = new String(bytes, "UTF-8");
			
		} catch (Exception e) {
		}
		return decoded;
	}
	
	public static byte[] getDecoderIv(int _numOfBits) {
		byte [] _iv = new byte[_numOfBits];
		
		// IV positions past the key's length stay zero.
		for(int x=0; x < _iv.length && x < key.length; x++) {
			int offset = ((x % 127 ) + 128); 
			_iv[x] = (byte)(key[x] ^ offset);
		}
		
		return _iv;
	}

}

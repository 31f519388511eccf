// Stand-in for the IOC framework's MD5 helper (com.android.pc.util.MD5).
package com.android.pc.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

	/** 32 lowercase hex digits */
	public static String Md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

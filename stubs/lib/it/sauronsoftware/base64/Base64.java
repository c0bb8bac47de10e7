/*
 * Stand-in for Sauron Software's javabase64 (it.sauronsoftware.base64.Base64), which no registry
 * serves: only the two calls of Base64Util, handed on to java.util.Base64. Like the original it
 * encodes without line breaks and its decoder skips characters outside the Base64 alphabet.
 */
package it.sauronsoftware.base64;

import java.nio.charset.Charset;

public class Base64 {

	public static String encode(String string, String charset) {
		return java.util.Base64.getEncoder().encodeToString(string.getBytes(Charset.forName(charset)));
	}

	public static String decode(String string, String charset) {
		return new String(java.util.Base64.getMimeDecoder().decode(string), Charset.forName(charset));
	}
}

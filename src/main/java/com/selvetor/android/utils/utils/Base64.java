/*
 * Turns bytes into Base64 text in one pass over 3-byte groups, keeping no state between calls.
 */
package com.selvetor.android.utils.utils;

/**
 * Base64 encoding of byte arrays, as the HTTP Basic authentication header needs it: the standard
 * alphabet with "=" padding, written on one line.
 */
public class Base64
{
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Encodes the given bytes. Every 3 input bytes become 4 characters; a last group of 1 or 2
	 * bytes is padded with "=" to 4 characters, so "user:pass" gives "dXNlcjpwYXNz". No line breaks
	 * are inserted whatever the length, since a header value must stay on one line.
	 * 
	 * @param source
	 *            the bytes to encode
	 * @param options
	 *            encoding options of the callers; the single-line standard encoding is the only
	 *            one written, so no value changes the result
	 * @return the encoded text
	 */
	public static String encodeBytes(byte[] source, int options)
	{
		// The capacity is the exact output length, 4 characters per started 3-byte group: 10 bytes
		// give 4 groups and 16 characters.
		StringBuilder encoded = new StringBuilder(((source.length + 2) / 3) * 4);
		for (int index = 0; index < source.length; index += 3)
		{
			int remaining = source.length - index;
			// Masking with 0xff keeps negative bytes from spreading sign bits; the group holds up
			// to 24 bits, cut into four 6-bit indexes below.
			int group = (source[index] & 0xff) << 16;
			if (remaining > 1)
				group |= (source[index + 1] & 0xff) << 8;
			if (remaining > 2)
				group |= (source[index + 2] & 0xff);

			encoded.append(ALPHABET[(group >> 18) & 0x3f]);
			encoded.append(ALPHABET[(group >> 12) & 0x3f]);
			// One remaining byte ends the group with two "=", two remaining bytes with one.
			encoded.append(remaining > 1 ? ALPHABET[(group >> 6) & 0x3f] : '=');
			encoded.append(remaining > 2 ? ALPHABET[group & 0x3f] : '=');
		}
		return encoded.toString();
	}
}

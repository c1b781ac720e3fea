/*
 * Static helpers that render byte arrays as text: a comma-prefixed list of signed decimal values,
 * a lowercase two-digit hex string, or a UTF-8 decoded String.
 */
package com.sydera.vvm.sms.util;

import java.io.UnsupportedEncodingException;

public class ByteUtil {

    public static String printByteArray(byte[] bytes) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buff.append(", " + bytes[i]);
        }
        return buff.toString();
    }

    public static String byteArrayToHex(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff makes a negative byte 0..255, so -1 prints "ff" and every byte
            // gives exactly two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String byteArrayToUtf8(byte[] part) throws UnsupportedEncodingException {

        String resultantString = null;
        try {

            resultantString = new String(part, "UTF-8"); // for UTF-8 encoding
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
        return resultantString;
    }
}

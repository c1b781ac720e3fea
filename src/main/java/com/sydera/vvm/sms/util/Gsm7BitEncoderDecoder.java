package com.sydera.vvm.sms.util;

/**
 * Unpacks GSM 03.38 (3GPP TS 23.038) default-alphabet 7-bit user data, with the escape to the
 * extension table.
 */
public class Gsm7BitEncoderDecoder {

    private static final int ESCAPE = 0x1B;
    private static final int FILL_CR = 0x0D;

    /** The default alphabet, indexed by septet. The escape's slot (0x1B) is never shown. */
    private static final String ALPHABET = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ ÆæßÉ !\"#¤%&'()*+,-./"
            + "0123456789:;<=>?¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";
    /** Septets after an escape, and the extension-table characters they stand for. */
    private static final String EXTENSION_CODES = "\n\u0014()/<=>@e";
    private static final String EXTENSION_CHARS = "\f^{}\\[~]|€";

    /**
     * Decodes every whole septet of the data. When the octet count is a multiple of 7, the last
     * septet may be the 7 fill bits: if it is 0 ('@') or CR it is dropped. An unknown extension
     * code shows its default-alphabet character. Never null.
     */
    public String decode(byte[] packedUserData) {
        int count = packedUserData.length * 8 / 7;
        if (packedUserData.length % 7 == 0 && count > 0) {
            int last = septet(packedUserData, count - 1);
            if (last == 0 || last == FILL_CR) {
                count--;
            }
        }
        StringBuilder text = new StringBuilder(count);
        boolean escaped = false;
        for (int k = 0; k < count; k++) {
            int code = septet(packedUserData, k);
            if (escaped) {
                int extension = EXTENSION_CODES.indexOf(code);
                text.append(extension >= 0 ? EXTENSION_CHARS.charAt(extension) : ALPHABET.charAt(code));
                escaped = false;
            } else if (code == ESCAPE) {
                escaped = true;
            } else {
                text.append(ALPHABET.charAt(code));
            }
        }
        return text.toString();
    }

    /** Septet k, packed from the least significant bit of the first octet on. */
    private static int septet(byte[] data, int k) {
        int bit = k * 7;
        int value = (data[bit / 8] & 0xFF) >> (bit % 8);
        if (bit % 8 > 1) {
            value |= (data[bit / 8 + 1] & 0xFF) << (8 - bit % 8);
        }
        return value & 0x7F;
    }
}

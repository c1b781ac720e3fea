/*
 * Turns a received SMS payload into message text by one of two routes. getPduGsmDecodedString
 * parses the bytes with GsmPDU and, only when the data coding scheme is zero, passes the user data
 * to Gsm7BitEncoderDecoder.decode; any other scheme yields an empty string.
 * getDefaultDecodedString instead reads the whole array as UTF-8 and returns that text unchanged
 * only when it contains one of the two VVM prefixes, and an empty string otherwise. Unrecognised
 * content therefore gives an empty string rather than an exception on both routes; only the UTF-8
 * step declares UnsupportedEncodingException.
 */
package com.sydera.vvm.sms.util;

import java.io.UnsupportedEncodingException;

public class PduTester {
    private static final byte[] gsm_pdu = {

            0x07,
            (byte) 0x91,
            (byte) 0x61,
            0x17,
            0x38,
            0x08,
            0x00,
            (byte) 0xf6,
            0x40,
            0x04,
            (byte) 0xb1,
            0x01,
            0x01,
            0x00,
            0x00,
            0x51,
            0x60,
            0x61,
            0x61,
            0x40,
            0x33,
            0x04,
            0x1D,
            0x06,
            0x05,
            0x04,
            0x15,
            0x7B,
            0x00,
            0x00,
            (byte) 0xAF,
            (byte) 0x97,
            (byte) 0xd5,
            (byte) 0xda,
            (byte) 0xD4,
            0x4D,
            (byte) 0xB3,
            (byte) 0xCE,
            (byte) 0xA1,
            (byte) 0xAE,
            0x6C,
            (byte) 0xef,
            0x35,
            (byte) 0x85,
            (byte) 0xd5,
            (byte) 0xdd,
            (byte) 0xb8,
            0x07,
            0x03,
    };

    private static final byte[] default_pdu = {

            0x07,
            (byte) 0x91,
            (byte) 0x91,
            0x07,
            0x73,
            (byte) 0x96,
            0x38,
            (byte) 0xf0,
            0x44,
            0x0b,
            (byte) 0x91,
            0x51,
            0x55,
            0x10,
            0x00,
            0x21,
            (byte) 0xf3,
            0x00,
            0x04,
            (byte) 0x51,
            0x60,
            0x61,
            0x11,
            0x25,
            0x41,
            (byte) 0x8a,
            0x7f,
            0x06,
            0x05,
            0x04,
            0x15,
            0x7b,
            0x00,
            0x00,
            0x2f,
            0x2f,
            0x56,
            0x56,
            0x4d,
            0x3a,
            0x53,
            0x54,
            0x41,
            0x54,
            0x55,
            0x53,
            0x3a,
            0x73,
            0x74,
            0x3d,
            0x4e,
            0x3b,
            0x72,
            0x63,
            0x3d,
            0x30,
            0x3b,
            0x64,
            0x6e,
            0x3d,
            0x31,
            0x35,
            0x35,
            0x35,
            0x30,
            0x31,
            0x30,
            0x30,
            0x31,
            0x32,
            0x33,
            0x3b,
            0x73,
            0x72,
            0x76,
            0x3d,
            0x32,
            0x30,
            0x33,
            0x2e,
            0x30,
            0x2e,
            0x31,
            0x31,
            0x33,
            0x2e,
            0x31,
            0x3b,
            0x75,
            0x3d,
            0x31,
            0x35,
            0x35,
            0x35,
            0x30,
            0x31,
            0x30,
            0x30,
            0x34,
            0x35,
            0x36,
            0x2f,
            0x6f,
            0x6d,
            0x74,
            0x70,
            0x2f,
            0x30,
            0x2f,
            0x61,
            0x6d,
            0x72,
            0x3b,
            0x69,
            0x70,
            0x74,
            0x3d,
            0x31,
            0x34,
            0x33,
            0x3b,
            0x70,
            0x77,
            0x3d,
            0x78,
            0x78,
            0x78,
            0x78,
            0x78,
            0x78,
            0x78,
            0x3b,
            0x70,
            0x77,
            0x5f,
            0x6c,
            0x65,
            0x6e,
            0x3d,
            0x34,
            0x2d,
            0x39,
            0x39,
            0x3b,
            0x70,
            0x6d,
            0x3d,
            0x59,
            0x3b,
            0x67,
            0x6d,
            0x3d,
            0x42,
            0x3b,

    };

    /**
     * These prefixes are matched with contains, so they count anywhere in the decoded text, not
     * only at its start.
     */
    private static final String VVM_STATUS = "//VVM:STATUS:";
    private static final String VVM_SYNC = "//VVM:SYNC:";

    public static String getPduGsmDecodedString(byte[] receivedPduString) {
        String decodedMessageBodyString = null;

        // A new GsmPDU is created per call, so no fields from an earlier message carry over into
        // this decode.
        GsmPDU test = new GsmPDU();
        Gsm7BitEncoderDecoder _GSM7Bit = new Gsm7BitEncoderDecoder();
        test.decode(receivedPduString);
        // The whole DCS octet is compared with zero, so values such as 0x04 or 0x10 both fall to
        // the empty-string result.
        if (0 == test.getDataCodingScheme()) {
            decodedMessageBodyString = _GSM7Bit.decode(test.getUserData());
            return decodedMessageBodyString;
        } else {
            decodedMessageBodyString = "";
        }
        return decodedMessageBodyString;
    }

    /**
     * The catch only rethrows; UTF-8 is a charset every Java platform must support, so the
     * declared exception does not arise for this name.
     */
    public static String byteArrayToUtf8(byte[] part) throws UnsupportedEncodingException {

        String resultantString = null;
        try {

            resultantString = new String(part, "UTF-8"); // for UTF-8 encoding
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
        return resultantString;
    }

    /**
     * The String constructor replaces malformed UTF-8 sequences rather than rejecting them, so
     * binary PDU bytes still produce text that can be searched for the prefixes.
     */
    public static String getDefaultDecodedString(byte[] receivedPduString)
            throws UnsupportedEncodingException {
        String decodedMessageBodyString = null;
        String pduBody = byteArrayToUtf8(receivedPduString);

        // An empty array decodes to an empty string and so returns an empty result.
        if (null != pduBody && 0 != pduBody.length()) {
            // Example: text beginning with //VVM:SYNC: is returned in full, prefix included, for
            // the caller to parse.
            if (pduBody.contains(VVM_STATUS) || pduBody.contains(VVM_SYNC)) {
                return pduBody;
            }
            decodedMessageBodyString = "";
        } else {
            decodedMessageBodyString = "";
        }
        return decodedMessageBodyString;
    }

}

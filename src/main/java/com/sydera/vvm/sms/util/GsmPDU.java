/*
 * Parses a raw GSM SMS PDU byte array into its service centre address, sender address, first
 * octet, protocol and coding fields, and user data. decode moves a single cursor through the array
 * in wire order: SCA length, type and digits, first octet, address length, type and digits, PID,
 * DCS, then it skips the timestamp, the length byte and any user data header. The getters return
 * whatever the last decode left behind. Truncated input makes decode return early with empty
 * strings and empty user data, while int fields not yet reached keep earlier values or zero.
 */
package com.sydera.vvm.sms.util;

import java.util.Arrays;

public class GsmPDU {
    static final int SMS_SUBMIT = 1;
    static final int SMS_SUBMIT_REPORT = 1;
    static final int SMS_DELIVER = 0;
    static final int SMS_DELIVER_REPORT = 0;
    static final int SMS_STATUS_REPORT = 2;
    static final int SMS_COMMAND = 2;
    static final int INTERNATIONAL = 145;
    static final int NATIONAL = 129;
    static final int GSM_8_BIT = 0x4;
    static final int GSM_7_BIT = 0x0;

    private String mAddress;
    private String mSca;
    private int mScaType;
    private int mPduType;
    private int mAddressType;
    private int mPid;
    private int mDataCodingScheme;
    private byte[] mUserData;

    public String getServiceCenterAddress() {
        return mSca;
    }

    public int getServiceCenterAddressType() {
        return mScaType;
    }

    public int getMessageTypeIndicator() {
        return mPduType & 0x03;
    }

    /**
     * Bit 6 (0x40) of the first octet flags a user data header; decode uses this to decide whether
     * to skip one before the message text.
     */
    public boolean getMessageUserDataHeaderIndicator() {
        return (mPduType & 0x40) == 0x40;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getAddressType() {
        return mAddressType;
    }

    public int getDataCodingScheme() {
        return mDataCodingScheme;
    }

    public byte[] getUserData() {
        return mUserData;
    }

    public void decode(byte[] bytes) {
        int i = 0;
        mSca = "";
        mAddress = "";
        mUserData = new byte[0];
        if (bytes.length < 2) {
            return;
        }
        // The SCA length counts octets including the type octet, so a length of 7 leaves 6 digit
        // octets, up to 12 digits.
        int scaLen = bytes[i++] & 0xff;
        if (scaLen > 0) {
            mScaType = bytes[i++] & 0xff;
            scaLen--; // scaType is part of scaLen
        }
        // scaLen counts octets, each holding two semi-octet digits
        while (scaLen > 0 && i < bytes.length) {
            // Digits are swapped within each octet: 0x21 appends '1' then '2', and an upper nibble
            // of 0xF is padding, so only the low digit is added.
            int upper = (bytes[i] & 0xF0) >>> 4;
            int lower = bytes[i] & 0x0F;
            i++;
            mSca += (char) ((lower) + '0');
            if (upper != 0xF) {
                // discard padded
                mSca += (char) ((upper) + '0');
            }
            scaLen--;
        }

        if (i + 3 > bytes.length) {
            return;
        }
        mPduType = bytes[i++] & 0xff;

        int addrLen = bytes[i++] & 0xff;
        mAddressType = bytes[i++] & 0xff;
        // Unlike the SCA, addrLen counts digits, so cnt drops once per digit: a length of 5 reads
        // three octets, giving 4 digits plus the last octet's low digit.
        int cnt = addrLen;
        while (cnt > 0 && i < bytes.length) {
            int upper = (bytes[i] & 0xF0) >>> 4;
            int lower = bytes[i] & 0x0F;
            i++;
            mAddress += (char) ((lower) + '0');
            cnt--;
            // discard padded
            if (upper != 0xF) {
                mAddress += (char) ((upper) + '0');
                cnt--;
            }
        }
        if (i + 2 > bytes.length) {
            return;
        }
        mPid = bytes[i++] & 0xff;

        mDataCodingScheme = bytes[i++] & 0xff;
        // The cursor may pass the array end here; the header check and the final check below stop
        // before any read past it.
        i += 7; // Service Center Time Stamp (GMT) = 7 Bytes;
        i++;// user data len;

        // skip over the user data header
        if (getMessageUserDataHeaderIndicator()) {
            if (i >= bytes.length) {
                return;
            }
            // The header length byte does not count itself, so the cursor lands just after the
            // header's last byte.
            int headerLen = bytes[i++] & 0xff;
            i += headerLen;
        }

        // A cursor exactly at the end copies an empty array; past the end, user data stays the
        // empty array set at the start.
        if (i > bytes.length) {
            return;
        }
        mUserData = Arrays.copyOfRange(bytes, i, bytes.length);
    }
}

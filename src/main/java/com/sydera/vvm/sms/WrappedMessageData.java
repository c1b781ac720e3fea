package com.sydera.vvm.sms;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Map;

/**
 * The key-value pairs of one OMTP SMS with typed extraction. Each extract method returns null when
 * the key is absent. Bad values throw SmsParserException, the only exception the parser's callers
 * catch.
 */
public class WrappedMessageData {

    private final Map<String, String> mData;
    private final DateFormat mDateFormat;

    /**
     * @param dateFormat null when the parser was made without one; no time is read then
     */
    public WrappedMessageData(Map<String, String> data, DateFormat dateFormat) {
        mData = data;
        mDateFormat = dateFormat;
    }

    public String extractString(String key) {
        return mData.get(key);
    }

    public Integer extractInteger(String key) throws SmsParserException {
        String value = mData.get(key);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new SmsParserException("Not a number: " + key + "=" + value, e);
        }
    }

    /**
     * Milliseconds from the epoch, or null also when there is no DateFormat or the value does not
     * parse.
     */
    public Long extractTime(String key) {
        String value = mData.get(key);
        if (value == null || mDateFormat == null) {
            return null;
        }
        try {
            return mDateFormat.parse(value).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    public <T extends Enum<T> & SmsSpec.EnumValue> T extractEnum(String key, Class<T> enumClass)
            throws SmsParserException {
        String value = mData.get(key);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return OmtpUtil.omtpValueToEnumValue(value, enumClass);
        } catch (IllegalArgumentException e) {
            throw new SmsParserException(key + "=" + value + ": " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return mData.toString();
    }
}

package com.sydera.vvm.sms;

/**
 * An OMTP SMS that cannot be read: bad syntax, an unknown code, a non-number or a missing
 * mandatory field.
 */
public class SmsParserException extends Exception {

    public SmsParserException(String message) {
        super(message);
    }

    public SmsParserException(String message, Throwable cause) {
        super(message, cause);
    }
}

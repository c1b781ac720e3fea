package com.sydera.vvm.sms;

/**
 * OMTP visual voicemail SMS field names and the enums their values map to. The enums keep the
 * default toString(): the app stores and compares their names, never the OMTP codes.
 */
public final class SmsSpec {

    // STATUS SMS fields
    public static final String PROVISIONING_STATUS = "st";
    public static final String RETURN_CODE = "rc";
    public static final String SUBSCRIPTION_URL = "rs";
    public static final String SERVER_ADDRESS = "srv";
    public static final String TUI_ACCESS_NUMBER = "tui";
    public static final String CLIENT_SMS_DESTINATION_NUMBER = "dn";
    public static final String IMAP_PORT = "ipt";
    public static final String IMAP_USER_NAME = "u";
    public static final String IMAP_PASSWORD = "pw";
    public static final String SMTP_PORT = "spt";
    public static final String SMTP_USER_NAME = "smtp_u";
    public static final String SMTP_PASSWORD = "smtp_pw";
    public static final String RESET_GREETING_ON_ACTIVATION = "gm";
    /** In seconds. */
    public static final String MAX_GREETINGS_LENGTH = "g_len";
    /** In seconds. */
    public static final String MAX_VOICE_SIGNATURE_LENGTH = "vs_len";

    // SYNC SMS fields
    public static final String SYNC_TRIGGER_EVENT = "ev";
    public static final String MESSAGE_UID = "id";
    public static final String NUM_MESSAGE_COUNT = "c";
    public static final String CONTENT_TYPE = "t";
    public static final String SENDER = "s";
    public static final String TIME = "dt";
    public static final String MESSAGE_LENGTH = "l";

    private SmsSpec() {
    }

    /** An enum constant's OMTP value. */
    public interface EnumValue {
        String getCode();
    }

    public enum ProvisioningStatus implements EnumValue {
        SUBSCRIBER_NEW("N"), SUBSCRIBER_READY("R"), SUBSCRIBER_PROVISIONED("P"),
        SUBSCRIBER_UNKNOWN("U"), SUBSCRIBER_BLOCKED("B");

        private final String mCode;

        ProvisioningStatus(String code) {
            mCode = code;
        }

        @Override
        public String getCode() {
            return mCode;
        }
    }

    public enum ReturnCode implements EnumValue {
        SUCCESS("0"), SYSTEM_ERROR("1"), SUBSCRIBER_ERROR("2"), MAILBOX_UNKNOWN("3"),
        VVM_NOT_ACTIVATED("4"), VVM_NOT_PROVISIONED("5"), VVM_CLIENT_UNKNOWN("6"),
        VVM_MAILBOX_NOT_INITIALIZED("7");

        private final String mCode;

        ReturnCode(String code) {
            mCode = code;
        }

        @Override
        public String getCode() {
            return mCode;
        }
    }

    /** Greetings the server reset on activation. */
    public enum ResetGreetingOnActivation implements EnumValue {
        NORMAL_GREETING("G"), VOICE_SIGNATURE("V"), BOTH("B"), NONE("N");

        private final String mCode;

        ResetGreetingOnActivation(String code) {
            mCode = code;
        }

        @Override
        public String getCode() {
            return mCode;
        }
    }

    public enum SyncTriggerEvent implements EnumValue {
        NEW_MESSAGE("NM"), MAILBOX_UPDATE("MBU"), GREETINGS_UPDATE("GU");

        private final String mCode;

        SyncTriggerEvent(String code) {
            mCode = code;
        }

        @Override
        public String getCode() {
            return mCode;
        }
    }

    public enum ContentType implements EnumValue {
        VOICE("v"), VIDEO("o"), FAX("f"), INFOTAINMENT("i"), ECC("e");

        private final String mCode;

        ContentType(String code) {
            mCode = code;
        }

        @Override
        public String getCode() {
            return mCode;
        }
    }
}

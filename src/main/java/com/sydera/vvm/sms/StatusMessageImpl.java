package com.sydera.vvm.sms;

/**
 * Reads a STATUS SMS. st is mandatory; rc and gm are null when absent. g_len and vs_len come in
 * seconds and are kept in milliseconds.
 */
public class StatusMessageImpl implements StatusMessage {

    private final WrappedMessageData mData;
    private final SmsSpec.ProvisioningStatus mProvisioningStatus;
    private final SmsSpec.ReturnCode mReturnCode;
    private final SmsSpec.ResetGreetingOnActivation mResetGreetingOnActivation;
    private final int mMaxAllowedGreetingsLength;
    private final int mMaxAllowedVoiceSignatureLength;

    public StatusMessageImpl(WrappedMessageData data) throws SmsParserException {
        mData = data;
        mProvisioningStatus = data.extractEnum(SmsSpec.PROVISIONING_STATUS,
                SmsSpec.ProvisioningStatus.class);
        if (mProvisioningStatus == null) {
            throw new SmsParserException("STATUS SMS without " + SmsSpec.PROVISIONING_STATUS);
        }
        mReturnCode = data.extractEnum(SmsSpec.RETURN_CODE, SmsSpec.ReturnCode.class);
        mResetGreetingOnActivation = data.extractEnum(SmsSpec.RESET_GREETING_ON_ACTIVATION,
                SmsSpec.ResetGreetingOnActivation.class);
        mMaxAllowedGreetingsLength = toMillis(data.extractInteger(SmsSpec.MAX_GREETINGS_LENGTH),
                Utils.MaxAllowedGreetingsLength);
        mMaxAllowedVoiceSignatureLength = toMillis(
                data.extractInteger(SmsSpec.MAX_VOICE_SIGNATURE_LENGTH),
                Utils.MaxAllowedVoiceSignatureLength);
    }

    private static int toMillis(Integer seconds, int defaultMillis) {
        return seconds == null ? defaultMillis : seconds * Utils.MILI_SECOND_MULTIPLIER;
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public SmsSpec.ProvisioningStatus getProvisioningStatus() {
        return mProvisioningStatus;
    }

    @Override
    public SmsSpec.ReturnCode getReturnCode() {
        return mReturnCode;
    }

    @Override
    public SmsSpec.ResetGreetingOnActivation getResetGreetingOnActivation() {
        return mResetGreetingOnActivation;
    }

    @Override
    public String getSubscriptionUrl() {
        return mData.extractString(SmsSpec.SUBSCRIPTION_URL);
    }

    @Override
    public String getServerAddress() {
        return mData.extractString(SmsSpec.SERVER_ADDRESS);
    }

    @Override
    public String getTuiAccessNumber() {
        return mData.extractString(SmsSpec.TUI_ACCESS_NUMBER);
    }

    @Override
    public String getClientSmsDestinationNumber() {
        return mData.extractString(SmsSpec.CLIENT_SMS_DESTINATION_NUMBER);
    }

    @Override
    public String getImapPort() {
        return mData.extractString(SmsSpec.IMAP_PORT);
    }

    @Override
    public String getImapUserName() {
        return mData.extractString(SmsSpec.IMAP_USER_NAME);
    }

    @Override
    public String getImapPassword() {
        return mData.extractString(SmsSpec.IMAP_PASSWORD);
    }

    @Override
    public String getSmtpPort() {
        return mData.extractString(SmsSpec.SMTP_PORT);
    }

    @Override
    public String getSmtpUserName() {
        return mData.extractString(SmsSpec.SMTP_USER_NAME);
    }

    @Override
    public String getSmtpPassword() {
        return mData.extractString(SmsSpec.SMTP_PASSWORD);
    }

    @Override
    public int getMaxAllowedGreetingsLength() {
        return mMaxAllowedGreetingsLength;
    }

    @Override
    public int getMaxAllowedVoiceSignatureLength() {
        return mMaxAllowedVoiceSignatureLength;
    }
}

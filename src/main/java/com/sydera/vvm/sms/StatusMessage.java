package com.sydera.vvm.sms;

/**
 * An OMTP STATUS SMS: the provisioning state and the account the client is to use. String getters
 * return null for a field the SMS does not carry.
 */
public interface StatusMessage extends OmtpMessage {

    /** Never null. */
    SmsSpec.ProvisioningStatus getProvisioningStatus();

    SmsSpec.ReturnCode getReturnCode();

    SmsSpec.ResetGreetingOnActivation getResetGreetingOnActivation();

    String getSubscriptionUrl();

    String getServerAddress();

    String getTuiAccessNumber();

    String getClientSmsDestinationNumber();

    String getImapPort();

    String getImapUserName();

    String getImapPassword();

    String getSmtpPort();

    String getSmtpUserName();

    String getSmtpPassword();

    /** In milliseconds; the default when the SMS does not say. */
    int getMaxAllowedGreetingsLength();

    /** In milliseconds; the default when the SMS does not say. */
    int getMaxAllowedVoiceSignatureLength();
}

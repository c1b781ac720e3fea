package com.sydera.vvm.sms;

/**
 * Each has method reports whether its tag was present in the SMS, and the paired getter is
 * meaningful only when it returns true. getSyncTriggerEvent has no such check.
 */
public interface SyncMessage extends OmtpMessage {

	/**
	 * Returns whether the length tag was defined.
	 */
	boolean hasLength();

	/**
	 * Returns the length of the message content (excluding the length of the
	 * headers) in bytes.
	 */
	int getLength();

	/**
	 * Returns whether the sender tag was defined.
	 */
	boolean hasSender();

	/**
	 * Returns the phone number that should be used to call for voicemail play
	 * back.
	 */
	String getSender();

	/**
	 * Returns whether the new message counter tag was defined.
	 */
	boolean hasNewMessageCount();

	/**
	 * Returns the numbers of new voice messages in the MS.
	 */
	int getNewMessageCount();

	/**
	 * Returns the upload trigger event that navigates the client to synchronize
	 * the visual voicemail.
	 */
	SmsSpec.SyncTriggerEvent getSyncTriggerEvent();

	/**
	 * Returns whether an identifier string was defined.
	 */
	boolean hasId();

	/**
	 * Returns a unique identifier of the voicemail message.
	 */
	String getId();

	/**
	 * Returns whether the content type was defined.
	 */
	boolean hasContentType();

	/**
	 * Returns the content type of the voicemail to follow.
	 */
	SmsSpec.ContentType getContentType();

	/**
	 * Returns whether the timestamp was successfully read from the sync
	 * message.
	 */
	boolean hasTimestampMillis();

	/**
	 * Returns the timestamp of the message in milliseconds from the epoch.
	 */
	long getTimestampMillis();

}

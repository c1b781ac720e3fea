package com.sydera.vvm.sms;

public interface SmsHandler {

	/**
	 * To process the messages from a specific sender
	 *
	 * @param pdus
	 *            the pdus
	 */
	void process(Object[] pdus);

	/**
	 * To process message body
	 *
	 * @param body
	 *            the body
	 */
	void process(String body);
}

package com.sydera.vvm.sms;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.storage.ResponseSharedPref;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns an OMTP SMS body into a status or sync message built from its key=value pairs.
 */
public class SmsParser {

	private static final GenericLogger logger = GenericLogger
			.getLogger(SmsParser.class);
	private ResponseSharedPref mResponseSharedPref = null;

	private DateFormat _dateFormat;

	public SmsParser() {
		// no-op
	}

	public SmsParser(final DateFormat dateFormat) {
		_dateFormat = dateFormat;
	}

	/**
	 * Parses the body of the SMS.
	 * 
	 * @param messageBody
	 *            body of the SMS
	 * @return an {@link OmtpMessage} displaying the information from the body
	 * @throws SmsParserException
	 */
	public OmtpMessage parse(final String messageBody) throws SmsParserException {
		if (mResponseSharedPref == null) {
			mResponseSharedPref = new ResponseSharedPref();
		}
		logger.d("Parser is called !!");
		if (messageBody == null) {
			logger.d("Message is null !!");
			throw new IllegalArgumentException("Null SMS Body");
		} else {

			// The status prefix is checked before the sync prefix, and text before the prefix is
			// dropped. "xx//VVM:STATUS:st=N;rc=0" yields {st=N, rc=0}.
			if (messageBody.contains("//VVM:STATUS:")) {
				int index = messageBody.indexOf("//VVM:STATUS:");
				String subStringStatusMessage = messageBody;
				// Never negative here, because contains() already matched.
				if (index >= 0) {
					subStringStatusMessage = messageBody.substring(index);
				}
				logger.d("Substring Status Message received");
				return new StatusMessageImpl(
						parseStatusSmsBody(subStringStatusMessage));
			} else if (messageBody.contains("//VVM:SYNC:")) {
				int index = messageBody.indexOf("//VVM:SYNC:");
				String subStringSyncMessage = messageBody;
				if (index >= 0) {
					subStringSyncMessage = messageBody.substring(index);
				}
				logger.d("Substring sync Message = " + subStringSyncMessage);
				return new SyncMessageImpl(
						parseSyncSmsBody(subStringSyncMessage));
			} else {
				throw new SmsParserException(
						"UnRecognized OMTP message (neither Sync nor Status message): "
								+ messageBody);
			}
		}
	}

	/**
	 * Every token needs exactly one delimiter. "a", "a=b=c" and an empty token between ";;" all
	 * throw; "a=" maps "a" to an empty value. A single trailing ";" is accepted because split
	 * drops trailing empty strings. A
	 * duplicate key keeps its last value.
	 */
	private Map<String, String> stringToMap(final String stringToConvert,
			final String attributeDelimiter, final String kvDelimiter)
			throws SmsParserException {
		Map<String, String> kvMap = new HashMap<String, String>();
		String[] stringToken = stringToConvert.split(attributeDelimiter);
		for (String token : stringToken) {
			String[] pair = token.split(kvDelimiter, -1);

			if (pair.length != 2) {
				throw new SmsParserException("Cannot extract key-value from: "
						+ token);
			}

			// Trim spaces
			pair[0] = pair[0].trim();
			pair[1] = pair[1].trim();

			kvMap.put(pair[0], pair[1]);
		}

		return kvMap;
	}

	private WrappedMessageData parseStatusSmsBody(
			final String messageStatusBody) throws SmsParserException {
		// Convert message status body to map
		Map<String, String> messageMap = stringToMap(
				messageStatusBody.substring("//VVM:STATUS:".length()),
				";", "=");
		// _dateFormat is null when the no-argument constructor was used.
		return new WrappedMessageData(messageMap, _dateFormat);
	}

	private WrappedMessageData parseSyncSmsBody(final String messageSyncBody)
			throws SmsParserException {
		// Convert message sync body to map
		Map<String, String> messageMap = stringToMap(
				messageSyncBody.substring("//VVM:SYNC:".length()),
				";", "=");
		return new WrappedMessageData(messageMap, _dateFormat);
	}
}

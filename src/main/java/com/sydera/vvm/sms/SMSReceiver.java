/*
 * Receives incoming SMS broadcasts and decides whether each one is a visual voicemail message
 * before passing it to the parser. onReceive classifies the intent as a text SMS or a
 * port-addressed data SMS. For text, it either forwards a six-digit PIN as a bus event when the
 * stored preference asks for that, or checks the destination port in the user data header, falling
 * back to matching the sender against the stored sender number. Accepted messages go through
 * handleMessage (raw PDUs) or handleTextMessage (joined body text), which both broadcast a
 * "RECEVING_SMS" intent and then run SmsHandlerImpl with an SmsParser.
 */
package com.sydera.vvm.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.util.Log;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.gcm.adk.EventGcmSmsReceived;
import com.sydera.vvm.storage.ResponseSharedPref;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SMSReceiver extends BroadcastReceiver {

    private static final String TAG = "SMS";
    /**
     * Number of leading user-data bytes read as the header; the user data must be longer than this
     * to be treated as having one.
     */
    private final short UDH_LEN = 0x07;
    /**
     * Hex-string offsets 10 to 14 select header bytes 5 and 6, which are read as the destination
     * port.
     */
    private final short DEST_PORT_START_INDEX = 0x0A;
    private final short DEST_PORT_END_INDEX = 0x0E;
    private final short HEXADECIMAL = 0x10;
    private static final GenericLogger logger = GenericLogger.getLogger(SMSReceiver.class);
    private Context mContext;
    /**
     * Set for every PDU in the loop, so once the loop ends it holds the last PDU, whose sender
     * address is used for the fallback check.
     */
    private SmsMessage recMsg = null;
    private byte[] data = null;
    /**
     * Static and reset at the start of each onReceive; records whether the header-port path
     * already handled the message so that the sender check is skipped.
     */
    private static boolean isSMSProcessed = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        logger.d("onReceive ...context..");
        mContext = context;

        SMSType smsType = SMSType.SMS_NONE;
        isSMSProcessed = false;
        // Read once per broadcast; when true, text SMS are treated only as PIN deliveries.
        boolean useGcm = new ResponseSharedPref().getUseGcm();


        Bundle extractedBundle = intent.getExtras();


        if (intent.getAction().equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {
            smsType = SMSType.SMS_TEXT;
            logger.d("Received Text - android.provider.Telephony.SMS_RECEIVED");
        }

        // For data SMS the port comes from the intent's data URI; with no URI it stays 0, so the
        // type remains none unless SmsInitialization.SMS_PORT is 0.
        if (intent.getAction().equalsIgnoreCase("android.intent.action.DATA_SMS_RECEIVED")) {
            int portValue = 0;
            if (intent.getData() != null) {
                portValue = intent.getData().getPort();
            }
            logger.d("Received Data - android.intent.action.DATA_SMS_RECEIVED @ port - " + portValue);
            if (SmsInitialization.SMS_PORT == portValue) {
                smsType = SMSType.SMS_DATA;
            }
        }

        Object[] receivedPDUdata = (Object[]) extractedBundle.get("pdus");

        logger.d("PDUS LENGTH in ON Receive: " + receivedPDUdata.length);

        if (SMSType.SMS_TEXT == smsType) {
            String udhRxedInHex = "";
            StringBuilder fullMessageBody = new StringBuilder();
            // Each PDU is a segment of the same broadcast; the bodies are appended in order so
            // that a multipart text is rebuilt in full.
            for (int index = 0; index < receivedPDUdata.length; index++) {
                recMsg = SmsMessage.createFromPdu((byte[]) receivedPDUdata[index]);
                // In this mode only the first PDU is examined: its body must be exactly six digits
                // to be posted, and in both cases the method returns without any further
                // processing.
                if (useGcm) {
                    String senderPin = recMsg.getMessageBody();

                    if (!isSmsValid(senderPin, context)) {
                        return;
                    }
                    Log.d("TAG", "pin received: " + senderPin);
                    ApplicationContextProvider.postToBus(new EventGcmSmsReceived(senderPin));
                    return;
                }

                if (recMsg.getMessageBody() != null) {
                    fullMessageBody.append(recMsg.getMessageBody());
                }
                data = recMsg.getUserData();
                boolean isValidData = (data != null) && (data.length > UDH_LEN);
                if (isValidData) {
                    smsType = SMSType.SMS_TEXT_UDH;
                    udhRxedInHex = "";
                    // Builds a 14-character hex string from the first seven bytes and pads single
                    // digits, so byte 0x05 becomes "05". The string is rebuilt for each PDU whose
                    // user data is long enough, so the last such PDU decides the port.
                    for (int i = 0; i < UDH_LEN; i++) {
                        StringBuilder dataHexReceived = new StringBuilder();
                        dataHexReceived.append(Integer.toHexString(data[i] & 0xFF));
                        if (dataHexReceived.length() < 2) {
                            dataHexReceived.insert(0, '0');
                        }
                        udhRxedInHex = udhRxedInHex + dataHexReceived.toString();
                    }
                    logger.d("Received UDH - " + udhRxedInHex);
                }
            }

            // Example: header bytes 5 and 6 of 0x12 and 0x34 give the substring "1234", which is
            // parsed in base 16 to 4660 and then compared with SmsInitialization.SMS_PORT.
            if ((smsType == SMSType.SMS_TEXT_UDH) && (udhRxedInHex.length() == (UDH_LEN * 2))) {
                String destPortHex = udhRxedInHex.substring(DEST_PORT_START_INDEX, DEST_PORT_END_INDEX);
                BigInteger bigdestPort = new BigInteger(destPortHex, HEXADECIMAL);
                logger.d("Dest Port Value = " + bigdestPort);
                if (bigdestPort.intValue() == SmsInitialization.SMS_PORT) {
                    logger.d("DestPort == 5499. SMS is processed");
                    // The raw PDUs are passed on here, not the joined body.
                    handleMessage(receivedPDUdata);
                    isSMSProcessed = true;
                } else {
                    logger.d("Ignore the message: Dest Port=" + bigdestPort
                            + " SMS_PORT=" + SmsInitialization.SMS_PORT);
                }
            }

            // If message was not a UDH SMS Message, process it.
            // Check the originator address to confirm it is a VVM message.
            if (!isSMSProcessed) {
                // Reached for plain text and for header messages whose port did not match;
                // PhoneNumberUtils.compare matches the two numbers loosely rather than by exact
                // string equality.
                String originatingNumber = recMsg.getOriginatingAddress();
                logger.d("originatingNumber: "+originatingNumber);
                ResponseSharedPref utilReference = Utils.getresponseSharedPref();
                logger.d("sender number: "+utilReference.getSenderNumber());
                boolean isSameSender = PhoneNumberUtils.compare(originatingNumber,utilReference.getSenderNumber());

                if (isSameSender) {
                    logger.d("verified the sender is the same as originator");
                    // The null check looks only at the last PDU's body, while the handler receives
                    // the joined text of all segments.
                    if (recMsg.getMessageBody() != null) {
                        handleTextMessage(fullMessageBody.toString(), mContext);
                    } else {
                        logger.d("Skipping message handling as message body is null");
                    }
                    isSMSProcessed = true;
                }
                else
                {
                    logger.d("Ignoring the message since sender and originator are not the same");
                }
            } else {
                logger.d("Sms processed as udh");
            }
        } else if (SMSType.SMS_DATA == smsType) {
            logger.d(" is SMSType.SMS_DATA");
            // Data SMS that arrive on the configured port skip the sender check entirely.
            handleMessage(receivedPDUdata);
        } else {
            logger.d("SMS Type is neither text with UDH 5499 nor data with port 5499");
        }
    }

    /**
     * Sends the "RECEVING_SMS" broadcast before parsing starts, then gives the raw PDUs to a new
     * SmsHandlerImpl through its process method.
     */
    private void handleMessage(Object[] pdus) {
        final SimpleDateFormat MESSAGE_DATE_FORMAT = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm z", Locale.getDefault());
        logger.d("handleMessage: pdus");
        Intent i = new Intent();
        i.setAction("RECEVING_SMS");
        mContext.sendBroadcast(i);

        SmsParser smsParser = new SmsParser(MESSAGE_DATE_FORMAT);
        SmsHandler smsHandler = new SmsHandlerImpl(smsParser);
        smsHandler.process(pdus);
    }

    /**
     * Static and takes an explicit Context; unlike handleMessage, it gives the handler the already
     * joined message body instead of PDUs.
     */
    public static void handleTextMessage(String message, Context context) {
        final SimpleDateFormat MESSAGE_DATE_FORMAT = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm z", Locale.getDefault());
        logger.d("handleTextMessage: messageBody received");
        Intent i = new Intent();
        i.setAction("RECEVING_SMS");
        context.sendBroadcast(i);

        SmsParser smsParser = new SmsParser(MESSAGE_DATE_FORMAT);
        SmsHandlerImpl smsHandler = new SmsHandlerImpl(smsParser);
        smsHandler.processMessageBody(message);
    }

    /**
     * Accepts only a body of exactly six decimal digits: "123456" passes, while "12345" and
     * "12a456" fail. The context argument is not used.
     */
    private boolean isSmsValid(String body, Context context) {
        boolean isValid = true;
        if (!body.matches("\\d{6}")) {
            logger.w("Message " + body + " is not 5 digits, exiting");
            isValid = false;
        }
        return isValid;
    }

    /**
     * SMS_TEXT_UDH replaces SMS_TEXT once any PDU carries user data longer than seven bytes.
     */
    enum SMSType {
        SMS_NONE, SMS_TEXT, SMS_DATA, SMS_TEXT_UDH
    }

}

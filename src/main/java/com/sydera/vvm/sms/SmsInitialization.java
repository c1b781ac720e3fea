/*
 * Sends the activation or deactivation text SMS to a given number and tracks the outcome in the
 * stored app state. Each send passes a PendingIntent that fires a broadcast action, and a matching
 * inner receiver is registered right after the send. Each receiver handles one result code and
 * then unregisters itself. A send failure reports a GENERIC_FAILURE broadcast. The MESSAGE and
 * DEACTIVATE_MESSAGE statics are rebuilt on every call and shared by all instances. finalize
 * unregisters any receiver still registered.
 */
package com.sydera.vvm.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.ui.SettingsActivity;

public class SmsInitialization {
	
	private static final GenericLogger logger = GenericLogger.getLogger(SmsInitialization.class) ;
	
	private Context mContext = null;
	private ResponseSharedPref mResponseSharedPref = null;
	/**
	 * Same text that SmsParser searches for to recognise a status reply.
	 */
	public static final String STATUS_SMS_PREFIX = "//VVM:STATUS:";
	public static final String CLIENT_PREFIX = "//VVM";
	
	/**
	 * Only a starting value, because activation overwrites it with the manifest version. With
	 * version "1.2" it becomes "Activate:pv=12;ct=Examplecorp.VVM.1.2;pt=5499;//VVM".
	 */
	public static String MESSAGE = "Activate:pv=12;ct=Examplecorp.VVM.version;pt=5499;//VVM";
	public static String DEACTIVATE_MESSAGE = "Deactivate:pv=12;ct=Examplecorp.VVM.version;//VVM";

	public static final String ACTIVATE = "Activate:pv=12;";
	public static final String COMPANY_NAME = "ct=Examplecorp.VVM.";
	public static final String PORT = ";pt=5499;";
	public static final String DEACTIVATE = "Deactivate:pv=12;";
	public static final String SENT_ACTION = "SMS_SENT_ACTION";
	public static final String DELIVERED_ACIION = "SMS_DELIVERED_ACTION";
	public static final String SENT_ACTION_DEACTIVATE = "SENT_ACTION_DEACTIVATE";
	
	public static final String VERSION = "x.yz";
	/**
	 * Only logged here, because the message goes out as plain text and the port travels inside the
	 * body through PORT.
	 */
	static final short SMS_PORT = 5499;

	public SmsInitialization(Context context) {
		mContext = context;
	}

	public void activation(String destination, String from) {

		// Both numbers are stored before sending, so they are kept even when the send throws.
		Utils.getresponseSharedPref().setBeaconNumber(destination);
		Utils.getresponseSharedPref().setSenderNumber(from);
		SmsManager smsManager1 = SmsManager.getDefault();

		// Request code 0 and flags 0; the platform fires SENT_ACTION once the radio reports a
		// result for the message.
		PendingIntent sentPI1 = PendingIntent.getBroadcast(mContext, 0,
				new Intent(SENT_ACTION), 0);

		// Any exception from building or sending is printed, the app state falls back to
		// PROVISIONED and GENERIC_FAILURE is broadcast, as for a failed send.
		try {
			MESSAGE = "Activate:pv=12;ct=Examplecorp.VVM."
					+ SettingsActivity.getVersionFromManifest(mContext) + PORT
					+ CLIENT_PREFIX;
			// add organization identification
			smsManager1.sendTextMessage(destination, null, MESSAGE, sentPI1,
					null);
			logger.d("SENT_ACTION :: " + SENT_ACTION);
			logger.d("RECIPIENT :: " + destination);
			logger.d("SMS_PORT :: " + SMS_PORT);
			logger.d("SMS_SENDING_MESSAGE :: " + MESSAGE);
			// Registered only after a send that did not throw, so the exception path never leaves
			// this receiver registered.
			mContext.registerReceiver(sendreceiver, new IntentFilter(SENT_ACTION));

		} catch (Exception e) {
			e.printStackTrace();
			if (mResponseSharedPref == null) {
				mResponseSharedPref = new ResponseSharedPref();
			}
			mResponseSharedPref.setAppState("PROVISIONED");
			Intent failure = new Intent();
			failure.setAction("GENERIC_FAILURE");
			mContext.sendBroadcast(failure);
		}

	}

	/**
	 * Handles the activation send result. RESULT_OK moves the state to STATUS_SMS_SENT unless it
	 * is already ACTIVATED. The four listed error codes fall back to PROVISIONED and broadcast
	 * GENERIC_FAILURE. Any other code changes nothing, but the receiver still unregisters.
	 */
	private BroadcastReceiver sendreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mResponseSharedPref == null) {
				mResponseSharedPref = new ResponseSharedPref();
			}
			String msg = "Send information: ";

			switch (getResultCode()) {
			case Activity.RESULT_OK:
				msg += "" + "send successful";
				logger.d("SetAppState1");
				if (mResponseSharedPref.getAppState().equals("ACTIVATED")) {
					logger.i("Client is already SMS activated state, don't set any state again");
				} else {
					mResponseSharedPref.setAppState("STATUS_SMS_SENT");
				}
				logger.d("Sms sent Response " + msg);
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				msg += "" + "send failed, generic failure";
				logger.d("SetAppState2");
				mResponseSharedPref.setAppState("PROVISIONED");
				Intent intent1 = new Intent();
				intent1.setAction("GENERIC_FAILURE");
				mContext.sendBroadcast(intent1);
				break;
			default:
			}
			// Unregistering here means each registration handles exactly one result, so the next
			// activation must register it again.
			mContext.unregisterReceiver(sendreceiver);
		}
	};

	/**
	 * Unlike activation, only the sender number is stored and the beacon number is left unchanged.
	 * Exceptions are not caught here, so they reach the caller.
	 */
	public void deactivate(String destination, String from) {
		if (mResponseSharedPref == null) {
			mResponseSharedPref = new ResponseSharedPref();
		}
		Utils.getresponseSharedPref().setSenderNumber(from);
		SmsManager smsdeactive = SmsManager.getDefault();

		PendingIntent sentPI_deactivate = PendingIntent.getBroadcast(mContext,
				0, new Intent(SENT_ACTION_DEACTIVATE), 0);
		// No port part. With version "1.2" this is
		// "Deactivate:pv=12;ct=Examplecorp.VVM.1.2;//VVM".
		DEACTIVATE_MESSAGE = "Deactivate:pv=12;ct=Examplecorp.VVM."
				+ SettingsActivity.getVersionFromManifest(mContext)
				+ ";" + CLIENT_PREFIX;

		// add organization identification to client
		smsdeactive.sendTextMessage(destination, null, DEACTIVATE_MESSAGE,
				sentPI_deactivate, null);

		logger.d("SENT_ACTION_DEACTIVATE :: " + SENT_ACTION_DEACTIVATE);
		logger.d("RECIPIENT :: " + destination);
		logger.d("SMS_PORT :::: " + SMS_PORT);
		logger.d("SMS_SENDING_MESSAGE :::: " + DEACTIVATE_MESSAGE);
		if (mResponseSharedPref == null) {
			mResponseSharedPref = new ResponseSharedPref();
		}

		mContext.registerReceiver(sendreceiver_deactivate, new IntentFilter(
				SENT_ACTION_DEACTIVATE));
	}

	/**
	 * Mirrors sendreceiver for deactivation. On failure the state returns to ACTIVATED, whereas a
	 * failed activation falls back to PROVISIONED. Success sets STATUS_SMS_SENT without checking
	 * the current state.
	 */
	private BroadcastReceiver sendreceiver_deactivate = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mResponseSharedPref == null) {
				mResponseSharedPref = new ResponseSharedPref();
			}
			String msg = "Send information: ";

			switch (getResultCode()) {
			case Activity.RESULT_OK:
				msg += "" + "send successful";
				logger.d("SetAppState3");
				mResponseSharedPref.setAppState("STATUS_SMS_SENT");
				logger.d("Sms sent Response " + msg);
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				msg += "" + "send failed, generic failure";
				logger.d("SetAppState4");
				mResponseSharedPref.setAppState("ACTIVATED");
				Intent intent1 = new Intent();
				intent1.setAction("GENERIC_FAILURE");
				mContext.sendBroadcast(intent1);
				break;
			default:
			}
			mContext.unregisterReceiver(sendreceiver_deactivate);
		}
	};

	/**
	 * unregisterReceiver throws IllegalArgumentException when a receiver has already unregistered
	 * itself, so each call is guarded. Only sendreceiver_deactivate is set to null afterwards.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mContext != null) {
			if (sendreceiver_deactivate != null) {
				try {
					mContext.unregisterReceiver(sendreceiver_deactivate);
				} catch (IllegalArgumentException e) {
					logger.d("no need to unregister as broadcast is already unregistered");
				}
				sendreceiver_deactivate = null;
			}
			if (sendreceiver != null) {
				try {
					mContext.unregisterReceiver(sendreceiver);
				} catch (Exception e) {
					logger.d("no need to unregister sendreceiver as broadcast is already unregistered");
				}
			}
		} else {
			logger.d("unable to unregister broadcast as context is null in finalize method");
		}
	}
}

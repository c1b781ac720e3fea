/*
 * Holds the settings used to register the device with a server. These are request parameter names,
 * JSON field names and values, and request values such as token, pin, command, device type and
 * phone number kept in mutable static fields. The customization name saved in a private
 * preferences file selects, through three parallel switches, the beacon number, sender number and
 * host. getBeacon, getSender and getHost each read that preference again on every call, so a newly
 * saved customization takes effect on the next call. A customization they do not list yields an
 * empty string.
 */
package com.sydera.vvm.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;

public class GcmConfig {
	/**
	 * Registration process progress: true if token has been sent, false
	 * otherwise
	 */
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	/**
	 * Registration process progress: true if all steps of GCM Registration
	 * completed, false otherwise
	 */
	public static final String REGISTRATION_COMPLETE = "registrationComplete";

	/** HTTP request timeout in milliseconds */
	public static final int GCM_TIMEOUT = 30000;
	public static final int PORT = 8020;
	/** Json root */
	public static final String ROOT = "root";
	/** Movius server return param */
	public final static String RETURN = "return";
	/** Movius cmd value */
	public final static String GET_PWD = "GET_PWD";
	/** Sender_Id of VVM application */
	public static final String AUTHORIZED_ENTITY = "YOUR_GCM_SENDER_ID";
	public final static String SUCCESS = "Success";
	/** Movius cmd value */
	public final static String REGISTER_VVM = "REGISTER_VVM";
	/** Movius server cmd param */
	private static final String PARAMETER_CMD = "cmd";
	/** Movius server device type param */
	private static final String PARAMETER_DEV_TYPE = "device_type";
	/** Movius server pin param */
	private static final String PARAMETER_PIN = "pin";
	/** Movius server token param */
	private static final String PARAMETER_TOKEN = "token";
	/** Movius server shortcode param */
	private static final String PARAMETER_SHORT_CODE = "short_code";
	/** Movius server device number param */
	public static final String PARAMETER_DEV_NO = "device_number";
	/**
	 * Read once when the class is first loaded. getCustomization opens this file, so a
	 * customization written to any other preferences file is not seen by the lookups.
	 */
	static final String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");

	/** Movius server token */
	private static String TOKEN = "";
	/** Movius server device type */
	private static String DEV_TYPE = "android";
	/** Movius server pin */
	private static String PIN = "";
	/** Movius server cmd */
	private static String CMD = "activate";
	/** MSISDN number */
	public static String PHONE_NUMBER = "";

	/**
	 * Returns the current customization stored in the preferences.
	 *
	 * @return Customization
	 */
	static String getCustomization(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// When no customization has been saved yet, the MOVIUS default is returned, so before any
		// save the lookups follow the MOVIUS cases.
		return prefs.getString(MoviusConfiguration.CUSTOMIZATION_NAME, MoviusConfiguration.MOVIUS);
	}

	public static String getBeacon(Context context) {
		// The stored value is matched against MoviusConfiguration's constants, which are
		// compile-time String constants and so can serve as case labels.
		final String customization = getCustomization(context);

		final String CELLULARONE_BEACON_NUMER = "15550100004";
		final String BLUEGRASSCELLULAR_BEACON_NUMBER = "9348";
		final String NEXTECHWIRELESS_BEACON_NUMBER = "9346";
		final String TRIANGLEMOBILE_BEACON_NUMBER = "8143";
		final String NORTHWESTCELL_BEACON_NUMBER = "9345";

		// Several customizations share one number, but each has its own constant, so changing one
		// leaves the others as they are.
		final String CHATMOBILITY_BEACON_NUMBER = "9345";
		final String UNITEDWIRELESS_BEACON_NUMBER = "9143";
		final String OPENMOBILE_BEACON_NUMBER = "1168";
		final String PANHANDLE_BEACON_NUMBER = "9143";
		final String MONACOTELECOM_BEACON_NUMBER = "+3775550106";
		final String CHOICEPHONE_BEACON_NUMBER = "15550105";
		final String TBAYTEL_BEACON_NUMBER = "4028";

		// Each case returns at once, so no case falls through and no break is needed; the default
		// gives an empty string for an unknown customization.
		switch (customization) {
			case MoviusConfiguration.MOVIUS_ARAVIND:
				return "5550100001";
			case MoviusConfiguration.MOVIUS:
				return "+15550100002";
			case MoviusConfiguration.MOVIUS_101:
				return "15550100003";
			case MoviusConfiguration.MOVIUS_20:
				return "15550100002";
			case MoviusConfiguration.MOVIUS_105:
				return "+15550100002";
			case MoviusConfiguration.CELLULARONE:
				return CELLULARONE_BEACON_NUMER;
			case MoviusConfiguration.BLUEGRASSCELLULAR:
				return BLUEGRASSCELLULAR_BEACON_NUMBER;
			case MoviusConfiguration.NEXTECHWIRELESS:
				return NEXTECHWIRELESS_BEACON_NUMBER;
			case MoviusConfiguration.TBAYTEL:
				return TBAYTEL_BEACON_NUMBER;
			case MoviusConfiguration.TRIANGLEMOBILE:
				return TRIANGLEMOBILE_BEACON_NUMBER;
			case MoviusConfiguration.NORTHWESTCELL:
				return NORTHWESTCELL_BEACON_NUMBER;
			case MoviusConfiguration.UNITEDWIRELESS:
				return UNITEDWIRELESS_BEACON_NUMBER;
			case MoviusConfiguration.OPENMOBILE:
				return OPENMOBILE_BEACON_NUMBER;
			case MoviusConfiguration.CHATMOBILITY:
				return CHATMOBILITY_BEACON_NUMBER;
			case MoviusConfiguration.PANHANDLE:
				return PANHANDLE_BEACON_NUMBER;
			case MoviusConfiguration.MONACOTELECOM:
				return MONACOTELECOM_BEACON_NUMBER;
			case MoviusConfiguration.CHOICEPHONE:
				return CHOICEPHONE_BEACON_NUMBER;
			default:
				return "";
		}
	}

	/**
	 * Same lookup shape as getBeacon, reading the customization afresh but mapping it to a sender
	 * number; for some customizations this equals their beacon number and for others it differs.
	 */
	public static String getSender(Context context) {
		final String customization = getCustomization(context);

		final String CELLULARONE_MSISDN = "15550100010";
		final String BLUEGRASSCELLULAR_MSISDN = "5550100007";
		final String NEXTECHWIRELESS_MSISDN = "15550100008";
		final String TRIANGLEMOBILE_MSISDN =  "8886";
		final String NORTHWESTCELL_MSISDN = "9345";

		final String CHATMOBILITY_MSISDN = "9345";
		final String UNITEDWIRELESS_MSISDN = "6886";
		final String OPENMOBILE_MSISDN = "1168";
		final String PANHANDLE_MSISDN = "6886";
		final String MONACOTELECOM_MSISDN = "3775550106";
		final String CHOICEPHONE_MSISDN = "1020";
		final String TBAYTEL_MSISDN = "15550100009";

		switch (customization) {
			case MoviusConfiguration.MOVIUS_ARAVIND:
				return "5550100012";
			case MoviusConfiguration.MOVIUS:
				return "+15550100011";
			case MoviusConfiguration.MOVIUS_101:
				return "15550100011";
			case MoviusConfiguration.MOVIUS_20:
				return "15550100011";
			case MoviusConfiguration.MOVIUS_105:
				return "+15550100011";
			case MoviusConfiguration.CELLULARONE:
				return CELLULARONE_MSISDN;
			case MoviusConfiguration.BLUEGRASSCELLULAR:
				return BLUEGRASSCELLULAR_MSISDN;
			case MoviusConfiguration.NEXTECHWIRELESS:
				return NEXTECHWIRELESS_MSISDN;
			case MoviusConfiguration.TBAYTEL:
				return TBAYTEL_MSISDN;
			case MoviusConfiguration.TRIANGLEMOBILE:
				return TRIANGLEMOBILE_MSISDN;
			case MoviusConfiguration.NORTHWESTCELL:
				return NORTHWESTCELL_MSISDN;
			case MoviusConfiguration.UNITEDWIRELESS:
				return UNITEDWIRELESS_MSISDN;
			case MoviusConfiguration.OPENMOBILE:
				return OPENMOBILE_MSISDN;
			case MoviusConfiguration.CHATMOBILITY:
				return CHATMOBILITY_MSISDN;
			case MoviusConfiguration.PANHANDLE:
				return PANHANDLE_MSISDN;
			case MoviusConfiguration.MONACOTELECOM:
				return MONACOTELECOM_MSISDN;
			case MoviusConfiguration.CHOICEPHONE:
				return CHOICEPHONE_MSISDN;
			default:
				return "";
		}
	}

	public static String getHost(Context context) {
		final String customization = getCustomization(context);

		// Every one of these host constants is empty, so for these customizations getHost returns
		// the same "" as the default case. Callers cannot tell an unset host from an unknown
		// customization.
		final String NEXTECHWIRELESS_HOST = "";
		final String TBAYTEL_HOST = "";
		final String TRIANGLEMOBILE_HOST = "";
		final String CELLULARONE_HOST = "";
		final String NORTHWESTCELL_HOST = "";
		final String CHATMOBILITY_HOST = "";
		final String UNITEDWIRELESS_HOST = "";
		final String OPENMOBILE_HOST = "";
		final String BLUEGRASSCELLULAR_HOST = "";
		final String PANHANDLE_HOST = "";
		final String MONACOTELECOM_HOST = "";
		final String CHOICEPHONE_HOST = "";

		// Only the five MOVIUS cases return a non-empty address, and MOVIUS, MOVIUS_20 and
		// MOVIUS_105 share the same one.
		switch (customization) {
			case MoviusConfiguration.MOVIUS_101:
				return "203.0.113.18";
			case MoviusConfiguration.MOVIUS_105:
				return "203.0.113.20";
			case MoviusConfiguration.MOVIUS_ARAVIND:
				return "10.10.14.242";
			case MoviusConfiguration.MOVIUS:
				return "203.0.113.20";
			case MoviusConfiguration.MOVIUS_20:
				return "203.0.113.20";
			case MoviusConfiguration.NEXTECHWIRELESS:
				return NEXTECHWIRELESS_HOST;
			case MoviusConfiguration.TBAYTEL:
				return TBAYTEL_HOST;
			case MoviusConfiguration.TRIANGLEMOBILE:
				return TRIANGLEMOBILE_HOST;
			case MoviusConfiguration.CELLULARONE:
				return CELLULARONE_HOST;
			case MoviusConfiguration.NORTHWESTCELL:
				return NORTHWESTCELL_HOST;
			case MoviusConfiguration.CHATMOBILITY:
				return CHATMOBILITY_HOST;
			case MoviusConfiguration.UNITEDWIRELESS:
				return UNITEDWIRELESS_HOST;
			case MoviusConfiguration.OPENMOBILE:
				return OPENMOBILE_HOST;
			case MoviusConfiguration.BLUEGRASSCELLULAR:
				return BLUEGRASSCELLULAR_HOST;
			case MoviusConfiguration.PANHANDLE:
				return PANHANDLE_HOST;
			case MoviusConfiguration.MONACOTELECOM:
				return MONACOTELECOM_HOST;
			case MoviusConfiguration.CHOICEPHONE:
				return CHOICEPHONE_HOST;
			default:
				return "";
		}

	}

	/**
	 * PHONE_NUMBER is also a public field, so it can be changed directly as well as through
	 * setPhoneNumber.
	 */
	public static String getPhoneNumber() {
		return PHONE_NUMBER;
	}

	public static void setPhoneNumber(String phoneNumber) {
		PHONE_NUMBER = phoneNumber;
	}

	public static String getPin() {
		return PIN;
	}

	public static void setPin(String pin) {
		PIN = pin;
	}

	public static String getCmd() {
		return CMD;
	}

	public static void setCmd(String cmd) {
		CMD = cmd;
	}

	public static String getToken() {
		return TOKEN;
	}

	public static void setToken(String token) {
		TOKEN = token;
	}

	public static String getDevType() {
		return DEV_TYPE;
	}

	public static void setDevType(String devType) {
		DEV_TYPE = devType;
	}

	/**
	 * The getLabel methods return the parameter names sent as keys, and the get/set pairs above
	 * hold the values sent under them. For example, getLabelPin paired with getPin gives the pin
	 * key and its current value.
	 */
	public static String getLabelCmd() {
		return PARAMETER_CMD;
	}

	public static String getLabelDevType() {
		return PARAMETER_DEV_TYPE;
	}

	public static String getLabelPin() {
		return PARAMETER_PIN;
	}

	public static String getLabelToken() {
		return PARAMETER_TOKEN;
	}

	public static String getLabelShortCode() {
		return PARAMETER_SHORT_CODE;
	}

	/**
	 * PARAMETER_DEV_NO is public as well, so this getter and the field give the same string.
	 */
	public static String getLabelDevNo() {
		return PARAMETER_DEV_NO;
	}
}

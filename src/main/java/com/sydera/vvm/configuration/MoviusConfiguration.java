/*
 * Defines the customization names that GcmConfig matches on, preference keys with their default
 * values, and switches for messaging and timer confirmation. saveConfigurations writes one
 * customization, the third-party number and messages, and the SIM-change, cellular-only and
 * forced-cellular flags into the preferences it is given, all in one commit. The customization is
 * chosen by a literal inside that method, so selecting another one means changing that literal.
 */
package com.sydera.vvm.configuration;

import android.content.SharedPreferences;

public class MoviusConfiguration {
    public static final String MOVIUS = "MOVIUS";
    public static final String CHOICEPHONE = "CHOICEPHONE";
    public static final String OPENMOBILE = "OPENMOBILE";
    public static final String UNITEDWIRELESS = "UNITEDWIRELESS";
    public static final String PANHANDLE = "PANHANDLE";
    public static final String CHATMOBILITY = "CHATMOBILITY";
    public static final String BLUEGRASSCELLULAR = "BLUEGRASSCELLULAR";
    public static final String MONACOTELECOM = "MONACOTELECOM";
    public static final String NEXTECHWIRELESS = "NEXTECHWIRELESS";
    public static final String TBAYTEL = "TBAYTEL";
    public static final String TRIANGLEMOBILE = "TRIANGLEMOBILE";
    public static final String CELLULARONE = "CELLULARONE";
    public static final String NORTHWESTCELL = "NORTHWESTCELL";
    public static final String MOVIUS_101 = "MOVIUS_101";
    public static final String MOVIUS_105 = "MOVIUS_105";
    /**
     * The stored value of MOVIUS_ARAVIND is "MOVIUS_DEV", so that string is what appears in
     * preferences and what GcmConfig's MOVIUS_ARAVIND case matches.
     */
    public static final String MOVIUS_ARAVIND = "MOVIUS_DEV";
    public static final String MOVIUS_20 = "MOVIUS_20";
    public static final String CUSTOMIZATION_NAME = "CUSTOMIZATION_NAME";
    public static final String DetectSimChangeKey ="detectedSimChange";
    public static final String ThirdpartyMessageOneKey = "messageToBeThirdParty";
    public static final String ThirdpartyMessageTwoKey = "messageToBeThirdPartNewRecord";
    public static final String ThirdpartyKey ="thirdPartyNumber";
    public static final String ThirdpartyNumber = "+915550100013";
    public static final String ThirdpartyMessageOne = "Hi Greeting to thirdparty";
    public static final String ThirdpartyMessageTwo = "Hello Greeting to thirdparty";
    public static final String Cellular_Only = "CellularOnly";
    /**
     * Mutable statics: once saveConfigurations sets one to true it stays true for the rest of the
     * process, including in later saves.
     */
    public static boolean CellularOnly = false;

    public static final String ForceTo_Cellular_DataConnect = "ForceToCellularDataConnect";
    public static boolean ForceToCellularDataConnect = false;

    /**
     * Written under DetectSimChangeKey on each save, so changing this instance field before
     * calling saveConfigurations changes the stored value.
     */
    boolean detect_sim_change = true;
    private static final boolean after_timer_expire_ask_for_confirmation = false;
    //Disable google Cloud Messaging
    private static final boolean ALLOW_GCM = false;

    boolean promptToSubscribe = false;

    public void saveConfigurations(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("promptToSubscribe", promptToSubscribe);

        // The lowercase literal decides which single case runs on every save; a literal that
        // matches no case stores MOVIUS.
        final String customization = "bluegrasscellular";
        switch (customization) {
            case "movius":
                editor.putString(CUSTOMIZATION_NAME, MOVIUS);
                break;
            case "choicephone":
                editor.putString(CUSTOMIZATION_NAME, CHOICEPHONE);
                break;
            case "openmobile":
                editor.putString(CUSTOMIZATION_NAME, OPENMOBILE);
                break;
            case "unitedwireless":
                editor.putString(CUSTOMIZATION_NAME, UNITEDWIRELESS);
                break;
            case "panhandle":
                editor.putString(CUSTOMIZATION_NAME, PANHANDLE);
                break;
            case "northwestcell":
                editor.putString(CUSTOMIZATION_NAME, NORTHWESTCELL);
                break;
            case "chatmobility":
                editor.putString(CUSTOMIZATION_NAME, CHATMOBILITY);
                break;
            case "bluegrasscellular":
                editor.putString(CUSTOMIZATION_NAME, BLUEGRASSCELLULAR);
                break;
            case "monacotelecom":
                editor.putString(CUSTOMIZATION_NAME, MONACOTELECOM);
                break;
            case "nextechwireless":
                editor.putString(CUSTOMIZATION_NAME, NEXTECHWIRELESS);
                // Only this case turns on both cellular flags, and because they are set before the
                // writes at the end of the method, the stored booleans are true as well.
                CellularOnly=true;
                ForceToCellularDataConnect=true;
                break;
            case "tbaytel":
                editor.putString(CUSTOMIZATION_NAME, TBAYTEL);
                break;
            case "trianglemobile":
                editor.putString(CUSTOMIZATION_NAME, TRIANGLEMOBILE);
                break;
            case "cellularone":
                editor.putString(CUSTOMIZATION_NAME, CELLULARONE);
                break;
            default:
                editor.putString(CUSTOMIZATION_NAME, MOVIUS);
                break;
        }
        // These writes follow the switch whichever case ran, so the third-party number, both
        // messages and the three flags are always stored. The two cellular flags reflect any
        // change the switch made.
        editor.putString(ThirdpartyKey, ThirdpartyNumber);
        editor.putString(ThirdpartyMessageOneKey, ThirdpartyMessageOne);
        editor.putString(ThirdpartyMessageTwoKey, ThirdpartyMessageTwo);
        editor.putBoolean(DetectSimChangeKey,detect_sim_change);
        editor.putBoolean(Cellular_Only, CellularOnly);
        editor.putBoolean(ForceTo_Cellular_DataConnect, ForceToCellularDataConnect);
        // commit writes synchronously on the calling thread, so every value put above becomes
        // visible together once it returns.
        editor.commit();
    }

    /**
     * Always returns false, as ALLOW_GCM is declared.
     */
    public static boolean getAllowGcm() {
        return ALLOW_GCM;
    }

    public static boolean getafterTimerExpireAskForConfirmation() {
        return after_timer_expire_ask_for_confirmation;
    }


}

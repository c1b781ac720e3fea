/*
 * Receives incoming OMTP visual voicemail SMS text, as raw PDU arrays or as already-decoded
 * strings, and acts on it. The raw path decodes each PDU, joins the parts and routes on markers:
 * text containing "Deactivate" triggers a broadcast, while SYNC and STATUS texts go through the
 * injected parser, whose result calls back into one of the two visit methods. A STATUS message
 * saves its fields into the response preferences and moves the stored app state string. A SYNC
 * message starts a background IMAP sync of the inbox, the whole mailbox or the greetings. Before
 * each sync, the cellular-only and force-cellular flags, the live connectivity and the mobile-data
 * download setting decide whether to start the service, record a pending sync with a notification,
 * or show a toast.
 */
package com.sydera.vvm.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.imap.ImapInterface;
import com.sydera.vvm.imap.ImapInterfaceServiceForBackground;
import com.sydera.vvm.imap.LocalDbCreator;
import com.sydera.vvm.sms.util.GsmPDU;
import com.sydera.vvm.sms.util.PduTester;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;

/**
 * Serves as the visitor for parsed messages, so the concrete message type returned by the parser
 * decides which visit overload runs. Also serves as the callback for local database creation.
 */
public class SmsHandlerImpl implements SmsHandler, OmtpMessage.Visitor, LocalDbCreator.OnDbCreationFinish {

    private static final GenericLogger logger = GenericLogger.getLogger(SmsHandlerImpl.class);
    /**
     * Injected parser shared by both process overloads and processMessageBody; each parse result
     * is immediately visited with this instance.
     */
    private final SmsParser _smsParser;
    /**
     * Created lazily at the start of process(Object[]), processMessageBody and
     * visit(StatusMessage). The catch blocks read it, which works because it is created before
     * anything in the try can throw.
     */
    private ResponseSharedPref mResponseSharedPref;
    /**
     * Overwritten on every call with the joined or received text, so it only reflects the most
     * recent message.
     */
    private String recMsgString = "";
    private byte[] data = null;
    /**
     * Broadcast in two cases: when raw PDU text contains "Deactivate", and when a STATUS message
     * reports the subscriber as provisioned.
     */
    public final static String SMS_CONTAINS_DEACTIVATE_ACTION =
            "com.sydera.SMS_CONTAINS_DEACTIVATE";
    /**
     * Broadcast only from OnDbCreationFinish.
     */
    public final static String SMS_SYNC_BROADCAST_ACTION =
            "com.sydera.SMS_SYNC_BROADCAST_ACTION";
    /**
     * Created lazily by each sync starter before any runnable that reads it is posted, so the
     * delayed runnables always see a non-null instance.
     */
    private SettingsSharedPref pref;
    private static final String TAG = "SmsHandlerImpl";

    public SmsHandlerImpl(SmsParser smsParser) {
        _smsParser = smsParser;
    }

    /**
     * Field initializer that runs during construction, before the constructor body. Each sync
     * starter reads the CellularOnly and ForceToCellularDataConnect flags from the preferences
     * file it names; a missing key defaults to false.
     */
    String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
    @Override
    public void process(Object[] pdus) {
        try {
            String messageBody = "";
            if (mResponseSharedPref == null) {
                mResponseSharedPref = new ResponseSharedPref();
            }
            logger.d("omtpSmsPdus length = " + pdus.length);
            StringBuilder fullBody = new StringBuilder();
            // Each part is tried with default decoding first and GSM decoding second, and an empty
            // result means that decoder failed. For example, with two parts where part 0
            // default-decodes to "//VVM:SYNC:..." and part 1 matches neither decoder, part 1 takes
            // the i > 0 branch. Its raw user data is then read as UTF-8 and appended.
            for (int i = 0; i < pdus.length; ++i) {
                // An element that is not a byte array throws ClassCastException. The catch below
                // then treats it like a parse failure.
                byte[] omtpSmsPdu = (byte[]) pdus[i];
                messageBody = PduTester.getDefaultDecodedString(omtpSmsPdu);
                logger.d("byte[] to hex [" + i + "] length = " + omtpSmsPdu.length);
                if (!messageBody.equals("")) {
                    logger.d("byte[] to UTF8[" + i + "] length = " + messageBody.length());
                    logger.d("Default Encoding detected");
                }
                else {
                    messageBody = PduTester.getPduGsmDecodedString(omtpSmsPdu);
                    if (!messageBody.equals("")) {
                        logger.d("byte[] to UTF8[" + i + "] length = " + messageBody.length());
                        logger.d("GSM Encoding detected");
                    } else if (i > 0) {
                        // A later 8-bit part holds no marker; its user data continues the text.
                        GsmPDU part = new GsmPDU();
                        part.decode(omtpSmsPdu);
                        messageBody = new String(part.getUserData(), "UTF-8");
                    } else {
                        logger.e("Unknown encoding, neither default nor GSM");
                        messageBody = "";
                    }
                }
                fullBody.append(messageBody);
            }
            recMsgString = fullBody.toString();
            // Deactivate is checked before the SYNC and STATUS markers. A text containing both
            // "Deactivate" and a marker is therefore only broadcast and never parsed. All three
            // checks are case-sensitive substring matches.
            if (recMsgString.contains("Deactivate")) {
                logger.d("deactvitating as message contains deactivate");
                Intent intent = new Intent();
                intent.setAction(SMS_CONTAINS_DEACTIVATE_ACTION);
                ApplicationContextProvider.getContext().sendBroadcast(intent);
            }
            else if (recMsgString.contains("//VVM:SYNC:")) {
                // SYNC text is parsed only when the stored state is exactly "ACTIVATED"; in any
                // other state it is dropped with just a log line.
                if (mResponseSharedPref.getAppState().equals("ACTIVATED")) {
                    _smsParser.parse(recMsgString).visit(this);
                }
                else {
                    logger.d("Received SYNC in place of Status SMS, Hence ignore.");
                }
            }
            else if (recMsgString.contains("//VVM:STATUS:")) {
                // STATUS text is parsed in any app state, because visit(StatusMessage) is what
                // moves the state. Text matching none of the three checks is ignored without a
                // log.
                _smsParser.parse(recMsgString).visit(this);
            }
        } catch (Exception exp) {
            logger.d("STATE :: Changed to PROVISIONED due to failed to parse userData: " + exp);
            // State rolls back to PROVISIONED only from STATUS_SMS_SENT; other states stay as they
            // are. The PARSING_ERR broadcast goes out in every case.
            if (mResponseSharedPref.getAppState().equals("STATUS_SMS_SENT")) {
                logger.d("SetAppState1");
                mResponseSharedPref.setAppState("PROVISIONED");
            }
            Intent intent = new Intent();
            intent.setAction("PARSING_ERR");
            intent.putExtra("PARSING_ERR", "Parsing");
            ApplicationContextProvider.getContext().sendBroadcast(intent);
        }
    }


    @Override
    public void process(String messageBody) {
        try {
            _smsParser.parse(messageBody).visit(this);
        } catch (SmsParserException e) {
            logger.e("Error while parsing message body", e);
        }
    }

    /**
     * Same routing as process(Object[]) without PDU decoding and without the "Deactivate" check.
     * Only SmsParserException is handled, so other runtime exceptions propagate to the caller.
     */
    public void processMessageBody(String message) {
        try {

            if (mResponseSharedPref == null) {
                mResponseSharedPref = new ResponseSharedPref();
            }
            recMsgString = message;
            logger.d("String in messageBody received");
            // Same ACTIVATED gate as the raw path: SYNC text is dropped unless the app is
            // activated.
            if (recMsgString.contains("//VVM:SYNC:")) {
                if (mResponseSharedPref.getAppState().equals("ACTIVATED")) {
                    _smsParser.parse(message).visit(this);
                } else {
                    logger.d("processMessageBody: Received SYNC in place of Status SMS, Hence ignore.");
                }
            } else if (recMsgString.contains("//VVM:STATUS:")) {
                logger.d("Called Parsing message body");
                _smsParser.parse(message).visit(this);
            } else {
                logger.d("processMessageBody: Neither SYNC nor STATUS.");
            }
        } catch (SmsParserException exp) {
            logger.d("processMessageBody: Changed to PROVISIONED due to failed to parse userData: " + exp);
            // Mirrors the raw path's failure handling: STATUS_SMS_SENT rolls back to PROVISIONED,
            // and PARSING_ERR is always broadcast.
            if (mResponseSharedPref.getAppState().equals("STATUS_SMS_SENT")) {
                logger.d("SetAppState2");
                mResponseSharedPref.setAppState("PROVISIONED");
            }
            Intent intent = new Intent();
            intent.setAction("PARSING_ERR");
            intent.putExtra("PARSING_ERR", "Parsing");
            ApplicationContextProvider.getContext().sendBroadcast(intent);
        }
    }

    private void sendDeactivationBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SMS_CONTAINS_DEACTIVATE_ACTION);
        ApplicationContextProvider.getContext().sendBroadcast(intent);
    }

    @Override
    public void visit(SyncMessage m) {
        logger.d("Received SYNC message:\n" + m);
        switch (m.getSyncTriggerEvent()) {
            case NEW_MESSAGE:
                Utils.showNotificationToUser();
                logger.d("Received SYNC message with NEW_MESSAGE type :");
                startInboxBackgroundSync(m.getNewMessageCount(), m.getTimestampMillis());
                break;
            case MAILBOX_UPDATE:
                logger.d("Received SYNC message with MAILBOX_UPDATE type :");
                startAllMailboxBackgroundSync();
                break;
            case GREETINGS_UPDATE:
                startGuBackgroundSync();
                logger.d("Received SYNC message with GREETINGS_UPDATE type :");
                break;
        }
    }

    @Override
    public void visit(final StatusMessage m) {
        final Context context = ApplicationContextProvider.getContext();

        if (mResponseSharedPref == null) {
            mResponseSharedPref = new ResponseSharedPref();
            logger.d("Received STATUS message:\n");
        }
        // All STATUS fields are saved before the provisioning status is checked. The preferences
        // therefore hold the latest values whichever branch runs next.
        mResponseSharedPref.saveDetails(m.getProvisioningStatus(), m.getReturnCode(),
                                                m.getResetGreetingOnActivation(),
                                                m.getSubscriptionUrl(), m.getServerAddress(),
                                                m.getTuiAccessNumber(),
                                                m.getClientSmsDestinationNumber(), m.getImapPort(),
                                                m.getImapUserName(), m.getImapPassword(),
                                                m.getSmtpPort(), m.getSmtpUserName(),
                                                m.getSmtpPassword(), m.getMaxAllowedGreetingsLength(),
                                                m.getMaxAllowedVoiceSignatureLength());
        logger.d("SAVED STATUS message:\n" + m.getResetGreetingOnActivation());
        // SUBSCRIBER_PROVISIONED only sends the deactivation broadcast; the stored app state is
        // not changed in this branch.
        if (m.getProvisioningStatus().equals(SmsSpec.ProvisioningStatus.SUBSCRIBER_PROVISIONED)) {
            logger.d("got provisitoning status message. So deactivating");
            sendDeactivationBroadcast();
        } else if (m.getProvisioningStatus().equals(SmsSpec.ProvisioningStatus.SUBSCRIBER_UNKNOWN)) {
            // The reminder toast appears only if the app was ACTIVATED. It is posted to the main
            // looper one second later, so it is shown on the UI thread whatever thread called
            // visit.
            if (mResponseSharedPref.getAppState().equals("ACTIVATED")) {

                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,context.getResources().getString(R.string.please_activate_the_application), Toast.LENGTH_LONG).show();
                    }
                }, 1000);
            }

            logger.d("SetAppState3");
            // Set in every SUBSCRIBER_UNKNOWN case. From then on, SYNC messages are dropped by the
            // ACTIVATED checks until a STATUS with another provisioning status restores ACTIVATED.
            mResponseSharedPref.setAppState("SUBSCRIBER_UNKNOWN");
        } else {
            logger.d("If app was suspended, then re-activate the app");
            // For any status other than provisioned or unknown, an app in SUBSCRIBER_UNKNOWN
            // returns to ACTIVATED with an immediate toast. Any other stored state is left
            // unchanged here.
            if (mResponseSharedPref.getAppState().equals("SUBSCRIBER_UNKNOWN")) {
                logger.d("SetAppState4");
                mResponseSharedPref.setAppState("ACTIVATED");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,context.getResources().getString(R.string.vvm_activated), Toast.LENGTH_LONG).show();
                    }
                });

            }
            // IMAP initialization runs on a new plain thread for every such STATUS, so the network
            // work does not block the caller. Exceptions thrown there do not reach the process
            // catch blocks.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ImapInterface ii = new ImapInterface(ApplicationContextProvider.getContext());
                    logger.d("Imap Value is " + ii);
                    ii.allocateInit();
                }
            };
            new Thread(runnable).start();
        }
    }

    private void sendSmsSyncBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SMS_SYNC_BROADCAST_ACTION);
        ApplicationContextProvider.getContext().sendBroadcast(intent);
    }

    @Override
    public void OnDbCreationFinish(Boolean status) {
        logger.d("sending sms sync broadcast");
        sendSmsSyncBroadcast();
    }

    /**
     * Chooses among three paths. First, when not cellular-only, sync starts on Wi-Fi, or on mobile
     * data when the download setting is "0". Second, when cellular-only with force-cellular on
     * Android M and later, cellular is requested if needed. Third, any other cellular-only case
     * needs mobile data to be up. For example, CellularOnly false, Wi-Fi off, mobile data on and
     * setting "1" gives a pending-sync notification rather than a service start.
     */
    private void startInboxBackgroundSync(int smsNewMsgCount, Long messageDateTime) {

        logger.d("startInboxBackgroundSync");
        if (null == pref) {
            pref = new SettingsSharedPref();
        }
        GenericConnectivityManager connectivityManager = GenericConnectivityManager.getInstance();
        // Both flags are reread from preferences on every SYNC, so a settings change applies to
        // the next message.
        boolean cellularOnlyStatus = ApplicationContextProvider.getContext().getSharedPreferences(prefName,Context.MODE_PRIVATE).getBoolean("CellularOnly", false);
        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);
        boolean forceToCellularData = ApplicationContextProvider.getContext().getSharedPreferences(prefName,Context.MODE_PRIVATE).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularData);

        if (!cellularOnlyStatus) {
            // Mobile data counts only when the download setting equals "0"; any other value, with
            // Wi-Fi down, leads to the pending-sync branch.
            if (connectivityManager.isWifiConnected() || (connectivityManager.isMobileDataConnected() && pref.getDownloadMobileData().equals("0"))) {
                Intent serviceIntent = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                serviceIntent.putExtra("SyncMessage.getNewMessageCount", smsNewMsgCount);
                // The timestamp travels as a string built by concatenation, so a null Long arrives
                // as "null".
                serviceIntent.putExtra("SyncMessage.getNewMessageDateTime", messageDateTime+"");
                // The service selection is passed as an enum ordinal, so the receiving service
                // must use the same enum order to decode it. Reordering the enum changes which
                // sync runs.
                serviceIntent.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_NM.ordinal());
                ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), serviceIntent);
            } else {
                // Replaces any existing notification with one showing the new count and marks a
                // background sync as NEEDED, to be picked up later.
                Utils.clearNotifications();
                Utils.showSyncNotification(smsNewMsgCount);
                Utils.getresponseSharedPref().setBackgroundSyncNeeded(Utils.BackgroundSync.NEEDED);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && forceToCellularData) {

            // With no connection at all, this branch does nothing, not even a toast.
            if (connectivityManager.isConnected()) {
                if (connectivityManager.isMobileDataConnected()) {
                    if (pref.getDownloadMobileData().equals("0")) {
                        Intent serviceIntent = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                        serviceIntent.putExtra("SyncMessage.getNewMessageCount", smsNewMsgCount);
                        serviceIntent.putExtra("SyncMessage.getNewMessageDateTime", messageDateTime+"");
                        serviceIntent.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_NM.ordinal());
                        ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), serviceIntent);
                    } else {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.mobile_data_download_never_download_toast), Toast.LENGTH_LONG).show();
                            }
                        }, 1000);
                    }
                } else {
                    // Requests a cellular network, then after five seconds checks the static bound
                    // flag. If it is still not bound by then, only a log line is written.
                    connectivityManager.forceToConnectCellularData();
                    Handler handler1 = new Handler(Looper.getMainLooper());
                    // Give the cellular network time to bind before checking it
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (GenericConnectivityManager.cellularNetworkbinded) {
                                if (pref.getDownloadMobileData().equals("0")) {
                                    Log.i(TAG, "Celular data connected");
                                    Intent serviceIntent = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                                    serviceIntent.putExtra("SyncMessage.getNewMessageCount", smsNewMsgCount);
                                    serviceIntent.putExtra("SyncMessage.getNewMessageDateTime", messageDateTime+"");
                                    serviceIntent.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_NM.ordinal());
                                    ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), serviceIntent);
                                } else {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.mobile_data_download_never_download_toast), Toast.LENGTH_LONG).show();
                                        }
                                    }, 1000);
                                }
                            } else {
                                Log.i(TAG, "Celular data not:connected");
                            }
                        }
                    }, 5000);

                }
            }
        } else {
            if (connectivityManager.isMobileDataConnected()) {
                // Mobile data is already known to be connected here, so the test reduces to Wi-Fi
                // connected or a download setting of "0".
                if (connectivityManager.isWifiConnected() || (connectivityManager.isMobileDataConnected() && pref.getDownloadMobileData().equals("0"))) {
                    Intent serviceIntent = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                    serviceIntent.putExtra("SyncMessage.getNewMessageCount", smsNewMsgCount);
                    serviceIntent.putExtra("SyncMessage.getNewMessageDateTime", messageDateTime+"");
                    serviceIntent.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_NM.ordinal());
                    ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), serviceIntent);
                } else {
                    Utils.clearNotifications();
                    Utils.showSyncNotification(smsNewMsgCount);
                    Utils.getresponseSharedPref().setBackgroundSyncNeeded(Utils.BackgroundSync.NEEDED);
                }
            } else {
                // The cellular-only setting is on but mobile data is down, so the user gets a
                // toast after one second and no pending sync is recorded.
                final Handler handler2 = new Handler(Looper.getMainLooper());
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Follows the same three-way decision as the inbox sync but sends no count or timestamp. When
     * deferring, it posts a notification with a count of 1. A few toasts here are shown directly
     * on the calling thread instead of being posted.
     */
    private void startAllMailboxBackgroundSync() {
        logger.d("startAllMailboxBackgroundSync");
        if (null == pref) {
            pref = new SettingsSharedPref();
        }
        GenericConnectivityManager connectivityManagerMailBox = GenericConnectivityManager.getInstance();
        boolean cellularOnlyStatusMailBox = ApplicationContextProvider.getContext().getSharedPreferences(prefName,Context.MODE_PRIVATE).getBoolean("CellularOnly", false);
        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatusMailBox);
        boolean forceToCellularDataMailBox = ApplicationContextProvider.getContext().getSharedPreferences(prefName,Context.MODE_PRIVATE).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularDataMailBox);

        if (!cellularOnlyStatusMailBox) {
            if (connectivityManagerMailBox.isWifiConnected() || (connectivityManagerMailBox.isMobileDataConnected() && pref.getDownloadMobileData().equals("0"))) {
                Intent serviceIntentMailBoxSync = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                serviceIntentMailBoxSync.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_MAILBOX_UPDATE.ordinal());
                ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), serviceIntentMailBoxSync);
            } else {
                Utils.clearNotifications();
                // A mailbox update carries no message count, so the pending notification is given
                // a fixed count of 1.
                Utils.showSyncNotification(1);
                Utils.getresponseSharedPref().setBackgroundSyncNeeded(Utils.BackgroundSync.NEEDED);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && forceToCellularDataMailBox) {

            if (connectivityManagerMailBox.isConnected()) {
                if (connectivityManagerMailBox.isMobileDataConnected()) {
                    if (pref.getDownloadMobileData().equals("0")) {
                        Intent serviceIntentMailBoxSync = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                        serviceIntentMailBoxSync.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_MAILBOX_UPDATE.ordinal());
                        ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), serviceIntentMailBoxSync);
                    } else {
                        // Shown immediately on the calling thread, unlike the inbox path, which
                        // posts the same toast one second later.
                        Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.mobile_data_download_never_download_toast), Toast.LENGTH_LONG).show();
                    }
                } else {
                    connectivityManagerMailBox.forceToConnectCellularData();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (GenericConnectivityManager.cellularNetworkbinded) {
                                if (pref.getDownloadMobileData().equals("0")) {
                                    Log.i(TAG, "Celular data connected");
                                    Intent serviceIntentMailBoxSync = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                                    serviceIntentMailBoxSync.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_MAILBOX_UPDATE.ordinal());
                                    ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), serviceIntentMailBoxSync);
                                } else {
                                    // Runs inside the main-looper runnable, so this direct toast
                                    // is already on the UI thread.
                                    Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.mobile_data_download_never_download_toast), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Log.i(TAG, "Celular data not:connected");
                            }
                        }
                    }, 5000);

                }
            } else {
                // With no connection at all, this path clears notifications and toasts at once,
                // where the inbox path does nothing.
                Utils.clearNotifications();
                Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
            }

        } else {
            if (connectivityManagerMailBox.isMobileDataConnected()) {
                if (connectivityManagerMailBox.isWifiConnected() || (connectivityManagerMailBox.isMobileDataConnected() && pref.getDownloadMobileData().equals("0"))) {
                    Intent serviceIntentMailBoxSync = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                    serviceIntentMailBoxSync.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_MAILBOX_UPDATE.ordinal());
                    ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), serviceIntentMailBoxSync);
                } else {
                    Utils.clearNotifications();
                    Utils.showSyncNotification(1);
                    Utils.getresponseSharedPref().setBackgroundSyncNeeded(Utils.BackgroundSync.NEEDED);
                }
            } else {
                // Notifications are cleared before the delayed toast, so no stale sync
                // notification remains when mobile data is down.
                Utils.clearNotifications();
                final Handler handler1 = new Handler(Looper.getMainLooper());
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Same decision structure as the other two sync starters, but a greetings sync that cannot
     * start never records a pending sync or posts a sync notification. It only clears
     * notifications, and in the cellular cases it also shows a toast.
     */
    private void startGuBackgroundSync() {
        logger.d("startGuBackgroundSync");
        if (null == pref) {
            pref = new SettingsSharedPref();
        }
        GenericConnectivityManager connectivityManagerGUSync = GenericConnectivityManager.getInstance();

        boolean cellularOnlyStatusGUSync = ApplicationContextProvider.getContext().getSharedPreferences(prefName,Context.MODE_PRIVATE).getBoolean("CellularOnly", false);
        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatusGUSync);

        boolean forceToCellularDataGUSync = ApplicationContextProvider.getContext().getSharedPreferences(prefName,Context.MODE_PRIVATE).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularDataGUSync);

        if (!cellularOnlyStatusGUSync) {
            if (connectivityManagerGUSync.isWifiConnected() || (connectivityManagerGUSync.isMobileDataConnected() && pref.getDownloadMobileData().equals("0"))) {
                Intent intentGuSync = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                intentGuSync.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_GU.ordinal());
                ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), intentGuSync);
            } else {
                // Without Wi-Fi or permitted mobile data, notifications are cleared and nothing is
                // deferred for later.
                Utils.clearNotifications();
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && forceToCellularDataGUSync) {

            if (connectivityManagerGUSync.isConnected()) {
                if (connectivityManagerGUSync.isMobileDataConnected()) {
                    if (pref.getDownloadMobileData().equals("0")) {
                        Intent intentGuSync = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                        intentGuSync.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_GU.ordinal());
                        ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), intentGuSync);
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.mobile_data_download_never_download_toast), Toast.LENGTH_LONG).show();
                            }
                        }, 1000);
                    }
                } else {
                    connectivityManagerGUSync.forceToConnectCellularData();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (GenericConnectivityManager.cellularNetworkbinded) {
                                if (pref.getDownloadMobileData().equals("0")) {
                                    Log.i(TAG, "Celular data connected");
                                    Intent intentGuSync = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                                    intentGuSync.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_GU.ordinal());
                                    ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), intentGuSync);
                                } else {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.mobile_data_download_never_download_toast), Toast.LENGTH_LONG).show();
                                        }
                                    }, 1000);
                                }
                            } else {
                                // If the cellular network still has not bound after the
                                // five-second wait, notifications are cleared and a further
                                // delayed toast reports that there is no cellular data connection.
                                Log.i(TAG, "Celular data not:connected");
                                Utils.clearNotifications();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                                    }
                                }, 1000);
                            }
                        }
                    }, 5000);

                }
            } else {
                // No connection at all: notifications are cleared and the toast follows one second
                // later.
                Utils.clearNotifications();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                    }
                }, 1000);
            }

        } else {
            if (connectivityManagerGUSync.isMobileDataConnected()) {
                if (connectivityManagerGUSync.isWifiConnected() || (connectivityManagerGUSync.isMobileDataConnected() && pref.getDownloadMobileData().equals("0"))) {
                    Intent intentGuSync = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                    intentGuSync.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_GU.ordinal());
                    ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), intentGuSync);
                } else {
                    // Mobile data is up but the download setting is not "0", so the sync is
                    // skipped and only notifications are cleared.
                    Utils.clearNotifications();
                }
            } else {
                Utils.clearNotifications();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                    }
                }, 1000);
            }
        }
    }
}

package com.sydera.vvm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.stubs.VoicemailServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Plays the carrier's part in tests: its voicemail server on this machine, and the SMS it sends
 * to the app as the system delivers them.
 */
public class Carrier {
    public static final String USER = "15550100456/omtp/0/amr";
    public static final String PASSWORD = "secret";

    public final VoicemailServer server;

    public Carrier() throws Exception {
        server = new VoicemailServer("127.0.0.1", 0);
        server.addAccount(USER, PASSWORD);
    }

    /** A STATUS SMS text that points the app at this carrier's server. */
    public String status(String provisioningStatus, String greetings) {
        return "//VVM:STATUS:st=" + provisioningStatus + ";rc=0;srv=" + server.getHost() + ";ipt="
                + server.getPort() + ";u=" + USER + ";pw=" + PASSWORD + ";g_len=30;vs_len=10;gm="
                + greetings;
    }

    /**
     * Activates the app as onboarding leaves it: the permissions its screens check granted, a STATUS
     * SMS (subscriber ready) that stores the account and logs in, then the state the activation
     * screens set.
     */
    public void activate() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.SEND_SMS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        sendDataSms(status("R", "N"));
        awaitBroadcast(Utils.intentLoginDone);
        Utils.getresponseSharedPref().setAppState("ACTIVATED");
        Utils.getresponseSharedPref().setFinishedRecordings(true);
        Utils.getresponseSharedPref().setNutCompletion(true);
    }

    /** Turns both Wi-Fi and mobile data on or off. */
    public static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected
                    ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, connected));
        }
    }

    /**
     * A data SMS to port 5499: 8-bit user data with the port in its header, from the carrier. More
     * than one part makes a concatenated message, delivered whole as the system does.
     */
    public static void sendDataSms(String... parts) {
        Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:5499"));
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            byte[] udh = parts.length == 1 ? new byte[] {5, 4, 0x15, 0x7B, 0, 0}
                    : new byte[] {5, 4, 0x15, 0x7B, 0, 0, 0, 3, 1, (byte) parts.length, (byte) (i + 1)};
            pdus[i] = pdu("9348", 0x04, udh, parts[i].getBytes(StandardCharsets.US_ASCII));
        }
        sms.putExtra("pdus", pdus);
        sms.putExtra("format", "3gpp");
        deliver(sms);
    }

    /**
     * Delivers a broadcast to the receivers the manifest declares for it, as the system does.
     * (Robolectric's own delivery drops a manifest filter's data part, such as the SMS port.)
     */
    public static void deliver(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        try {
            for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance())
                        .onReceive(app, intent);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS-DELIVER PDU; dcs 4 is 8-bit data, udh null for none. */
    private static byte[] pdu(String from, int dcs, byte[] udh, byte[] data) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(udh == null ? 0x04 : 0x44);
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(dcs);
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0x51, 0x30, 0x00, 0x00}, 0, 7);
        int headerLength = udh == null ? 0 : udh.length + 1;
        pdu.write(headerLength + data.length);
        if (udh != null) {
            pdu.write(udh.length);
            pdu.write(udh, 0, udh.length);
        }
        pdu.write(data, 0, data.length);
        return pdu.toByteArray();
    }

    /**
     * Waits, running the main looper, until the app has sent a broadcast with this action and its
     * receivers have run (a broadcast from another thread is recorded before its delivery is posted).
     */
    public static void awaitBroadcast(final String action) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws InterruptedException {
                for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if (action.equals(sent.getAction())) {
                        Thread.sleep(100);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Waits, running the main looper, for work the app does on its own threads. */
    public static void await(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!done.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() throws IOException {
        server.stop();
    }
}

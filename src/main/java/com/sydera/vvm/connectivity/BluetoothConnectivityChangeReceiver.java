/*
 * Tracks whether a Bluetooth headset is on and reports true or false to one registered Listener.
 * The constructor builds a BluetoothHeadsetManager, adds mHeadsetCallback to it and asks for the
 * headset profile proxy. When the proxy arrives, each connected device is checked. When the proxy
 * goes away, the SCO audio state is checked instead. Broadcasts for headset plug, ACL connect and
 * disconnect, and adapter state go through updateBluetoothHeadsetDeviceInfo, which sets or unsets
 * the ApplicationContextProvider Bluetooth listener before checking the named device.
 * verifyHeadsetState turns a profile state into the listener call, and getInstance keeps a shared
 * instance in mInstance.
 */
package com.sydera.vvm.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.sydera.vvm.ApplicationContextProvider;

import java.util.List;

public class BluetoothConnectivityChangeReceiver extends BroadcastReceiver {
    /**
     * TAG
     */
    private static final String TAG = "BluetConnChangeReceiver";

    /**
     * Holds the object made by getInstance. It is public and non-final, and the constructor is
     * public too, so further instances can exist alongside it.
     */
    public static BluetoothConnectivityChangeReceiver mInstance;

    /*
     * Intent action for headset plug/unplug
     */
    private static final String ACTION_HEADSET_PLUG_STATE = Intent.ACTION_HEADSET_PLUG;
    /**
     * The only listener. setListener replaces any earlier one, and while it is null every state
     * change is dropped.
     */
    private Listener mBluetoothHeadsetStateListener;
    private static int count = 0;

    /**
     * Headset profile proxy stored by connectedToProxy. While it is null, verifyHeadsetState falls
     * back to whether Bluetooth is enabled.
     */
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothHeadsetManager mBluetoothHeadsetManager;
    private AudioManager mAudioManager;

    private boolean isHeadsetConnectedAlready = false;

    public interface Listener {
        void onBluetoothHeadsetStateChange(boolean isHeadsetPlugged);
    }

    /**
     * Receives proxy connect and disconnect events from BluetoothHeadsetManager once
     * initBluetoothHeadsetConfiguration has added it.
     */
    private BluetoothHeadsetManager.IBluetoothHeadsetListener mHeadsetCallback = new BluetoothHeadsetManager.IBluetoothHeadsetListener() {

        @Override
        public void connectedToProxy(BluetoothHeadset proxy) {
            Log.i(TAG,"connectedToProxy() is calling");
            mBluetoothHeadset = proxy;
            if (mBluetoothHeadset != null) {
                Log.i(TAG, "mBluetoothHeadset is not null");
                List<BluetoothDevice> pairedDevices = mBluetoothHeadset.getConnectedDevices();
                Log.i(TAG,"paired devices are: "+pairedDevices);
                // A null or empty device list reports nothing, so the listener keeps whatever
                // state it last had.
                if (pairedDevices != null && pairedDevices.size() > 0) {
                    for (int i = 0; i < pairedDevices.size(); i++) {
                        // Each call sleeps 500 ms first, so three connected devices hold this
                        // callback for about 1.5 s, and each device reports on or off separately.
                        verifyHeadsetState(true, pairedDevices.get(i));
                    }
                }
            }
        }

        @Override
        public void disconnectedToProxy() {
            Log.i(TAG, "mHeadsetCallback disconnected to proxy");
            // false makes verifyHeadsetState ignore the device and read the SCO state.
            // mBluetoothHeadset keeps its last proxy here.
            verifyHeadsetState(false, null);
        }
    };

    /**
     * Creates the instance on the first call and returns that same object afterwards, as long as
     * mInstance is not reassigned.
     */
    public static BluetoothConnectivityChangeReceiver getInstance() {
        Log.i(TAG, "Initial receiver instace value: " + mInstance);
        if (mInstance == null) {
            mInstance = new BluetoothConnectivityChangeReceiver();
        }
        Log.i(TAG, "After receiver instace value: " + mInstance);
        return mInstance;
    }

    /**
     * Construction already starts the proxy connection, so ApplicationContextProvider.getContext()
     * must return the context the manager is built with before this runs.
     */
    public BluetoothConnectivityChangeReceiver() {
        Log.i(TAG,"BluetoothConnectivityChangeReceiver() Method called");
        initBluetoothHeadsetConfiguration();
    }

    private Context getActiveContext() {
        return ApplicationContextProvider.getContext();
    }

    /**
     * The manager is made only if absent, but mHeadsetCallback is added on every call, and the
     * proxy is requested whichever way hasEnableBluetooth answers.
     */
    private void initBluetoothHeadsetConfiguration() {
        Log.i(TAG,"Initial BluetoothHeadsetManager value" + mBluetoothHeadsetManager);
        if (mBluetoothHeadsetManager == null) {
            mBluetoothHeadsetManager = new BluetoothHeadsetManager(getActiveContext());
        }
        Log.i(TAG,"After BluetoothHeadsetManager value" + mBluetoothHeadsetManager);
        mBluetoothHeadsetManager.addListener(mHeadsetCallback);
        Log.i(TAG,"Bluetooth enabled status: " + mBluetoothHeadsetManager.hasEnableBluetooth());
        if (mBluetoothHeadsetManager.hasEnableBluetooth()) {
            mBluetoothHeadsetManager.connectionToProxy();
        } else {
            mBluetoothHeadsetManager.connectionToProxy();
        }
    }

    public void setListener(Listener listener) {
        Log.i(TAG,"setListeneer called");
        mBluetoothHeadsetStateListener = listener;
    }

    /**
     * Returns false until a manager exists, otherwise the manager's answer.
     */
    public boolean isBluetoothEnabled() {
        if (mBluetoothHeadsetManager == null) {
            return false;
        }
        return mBluetoothHeadsetManager.hasEnableBluetooth();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d(TAG, "onReceive : " + action);
        // A null or empty action is ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // All four accepted actions take the same path, and any other action is ignored.
        if (action.equals(ACTION_HEADSET_PLUG_STATE)) {
            updateBluetoothHeadsetDeviceInfo(intent);
        } else if ((BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
                || (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
                || (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))) {
            updateBluetoothHeadsetDeviceInfo(intent);

        }

    }

    /**
     * A device extra sets the Bluetooth listener on ApplicationContextProvider and then checks
     * that device. With no device extra, as in headset-plug and adapter-state broadcasts, the
     * listener is unset and nothing is reported.
     */
    private void updateBluetoothHeadsetDeviceInfo(Intent intent) {

        if(intent!=null) {
            BluetoothDevice bluetoothPairedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (bluetoothPairedDevice != null) {
                Log.i(TAG, "Paired device is not null");
                new ApplicationContextProvider().setBluetoothListener();
                // An ACL disconnect also names a device, so it asks the proxy for that device's
                // actual state; without a proxy it is reported off rather than assumed on.
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction()) && mBluetoothHeadset == null) {
                    if (mBluetoothHeadsetStateListener != null) {
                        mBluetoothHeadsetStateListener.onBluetoothHeadsetStateChange(false);
                    }
                } else {
                    verifyHeadsetState(true, bluetoothPairedDevice);
                }
            } else {
                new ApplicationContextProvider().unsetBlutoothListener();
            }

        }
    }
    /**
     * Sleeps 500 ms on the calling thread before reading the state, and an interrupt is only
     * printed. An exception from the proxy, or a null AudioManager on the SCO path, is printed and
     * nothing is reported.
     */
    private void verifyHeadsetState(boolean isbroadcast,BluetoothDevice device){

        try{

            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            int state = -1;
            Log.i(TAG, "broadcast status is"+isbroadcast+"device is"+device);
            if(isbroadcast){
                if(mBluetoothHeadset!=null) {
                    Log.i(TAG, "BluetoothHeadset object is not null");
                    state = mBluetoothHeadset.getConnectionState(device);
                }else{
                    // Without a proxy, the switch reports headset on when Bluetooth is enabled
                    // and off otherwise.
                    state=isBluetoothEnabled()?BluetoothProfile.STATE_CONNECTING:BluetoothProfile.STATE_DISCONNECTED;
                }
            }else{
                // The proxy-disconnect path reads SCO audio status instead: SCO on reports on
                // and SCO off reports off.
                state = getAudioManager().isBluetoothScoOn() ? BluetoothProfile.STATE_CONNECTING : BluetoothProfile.STATE_DISCONNECTED;
            }

            Log.e(TAG, "State: " + state);
            // CONNECTED and CONNECTING report true, while DISCONNECTED and DISCONNECTING report
            // false. Any other value reports nothing.
            switch (state) {

                case BluetoothProfile.STATE_CONNECTED:
                case BluetoothProfile.STATE_CONNECTING:
                    Log.i(TAG, "Bluetooth headset On ");
                    if (mBluetoothHeadsetStateListener != null) {
                        mBluetoothHeadsetStateListener.onBluetoothHeadsetStateChange(true);
                    }
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                case BluetoothProfile.STATE_DISCONNECTING:
                    Log.i(TAG, "Bluetooth headset Off");

                    if (mBluetoothHeadsetStateListener != null) {
                        mBluetoothHeadsetStateListener.onBluetoothHeadsetStateChange(false);
                    }
                    break;

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }



    }

    /**
     * Caches AUDIO_SERVICE from the application context. While that context is null, it returns
     * null and tries again on the next call.
     */
    private AudioManager initAudioManager() {
        if (mAudioManager == null) {
            Context context = getActiveContext();
            if (context != null) {
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
        }
        return mAudioManager;
    }

    private AudioManager getAudioManager() {
        return (mAudioManager != null) ? mAudioManager : initAudioManager();
    }
}

package com.sydera.vvm.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the Bluetooth headset profile proxy and tells the listeners when it connects or goes.
 */
public class BluetoothHeadsetManager {

    private static final String TAG = "BluetoothHeadsetManager";

    public interface IBluetoothHeadsetListener {
        void connectedToProxy(BluetoothHeadset proxy);

        void disconnectedToProxy();
    }

    private final Context mContext;
    /** Null on a device without Bluetooth. */
    private final BluetoothAdapter mAdapter;
    private final List<IBluetoothHeadsetListener> mListeners = new ArrayList<IBluetoothHeadsetListener>();

    private final BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            for (IBluetoothHeadsetListener listener : mListeners) {
                listener.connectedToProxy((BluetoothHeadset) proxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            for (IBluetoothHeadsetListener listener : mListeners) {
                listener.disconnectedToProxy();
            }
        }
    };

    public BluetoothHeadsetManager(Context context) {
        mContext = context;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void addListener(IBluetoothHeadsetListener listener) {
        mListeners.add(listener);
    }

    public boolean hasEnableBluetooth() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * Does nothing without an adapter, a context or the Bluetooth permission (not granted under
     * Robolectric, where the app's start gets here).
     */
    public void connectionToProxy() {
        if (mAdapter != null && mContext != null) {
            try {
                mAdapter.getProfileProxy(mContext, mServiceListener, BluetoothProfile.HEADSET);
            } catch (SecurityException e) {
                Log.w(TAG, "No headset proxy: " + e.getMessage());
            }
        }
    }
}

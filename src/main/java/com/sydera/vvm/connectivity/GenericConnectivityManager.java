package com.sydera.vvm.connectivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.sydera.vvm.ApplicationContextProvider;

/**
 * 
 * This class is created to check the connectivity status.
 */
public class GenericConnectivityManager {

	private static GenericConnectivityManager instance;
	private NetworkInfo mWifi;
	@SuppressLint("ServiceCast")
	private ConnectivityManager connManager;
	private NetworkInfo mMobileDataConnected;
	private Context mContext;
	public static final String TAG = "GenericConnectivityManager";
	/**
	 * Set from onAvailable, and reset when that network is lost and at the start of each
	 * forceToConnectCellularData call. ConnectivityChangeReceiver polls it after a delay.
	 */
	public static boolean cellularNetworkbinded = false;
	private ConnectivityManager.NetworkCallback cellularCallback;

	protected GenericConnectivityManager() {
		mContext = ApplicationContextProvider.getContext();
		connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Lazily creates one shared instance. The application context must be available at first call.
	 */
	public static GenericConnectivityManager getInstance() {
		if (instance == null) {
			instance = new GenericConnectivityManager();
		}
		return instance;
	}

	public boolean isWifiConnected() {
		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return mWifi.isConnected();
	}

	public boolean isMobileDataConnected() {

		mMobileDataConnected = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		return mMobileDataConnected.isConnected();
	}

	public boolean isConnected() {
		// Wi-Fi is checked first. When Wi-Fi is connected, mobile data is not queried and
		// mMobileDataConnected keeps its previous value.
		return isWifiConnected() || isMobileDataConnected();
	}

	/*
		This method is used to get inforced cellular connection even if wifi is available.
	 */
	public void forceToConnectCellularData(){

		cellularNetworkbinded =false;
		final  ConnectivityManager connection_manager =
				(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Below API 23 this method only clears the flag and requests nothing.
		if (Build.VERSION.SDK_INT >= 23) {
			NetworkRequest.Builder request = new NetworkRequest.Builder();
			Log.d(TAG,"request TRANSPORT_CELLULAR");
			request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

			// Each call replaces the previous network request and its callback.
			if (cellularCallback != null) {
				connection_manager.unregisterNetworkCallback(cellularCallback);
				cellularCallback = null;
			}
			ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable(final Network network) {
					if (Build.VERSION.SDK_INT >= 23) {
						Log.d(TAG,"binding app to cellular network");
						// The flag is set before binding. It marks that a cellular network became
						// available even when bind_result is false.
						cellularNetworkbinded =true;
						// Once bound, all network traffic of the process goes over this cellular
						// network, even when Wi-Fi is up.
						boolean bind_result = connection_manager.bindProcessToNetwork(network);
						Log.d(TAG,"bind result: " + (bind_result ? "Data bound" : " Data not bound"));
					}
				}

				@Override
				public void onLost(Network network) {
					// The process lets go of the lost network, so its traffic takes the default
					// network again.
					cellularNetworkbinded = false;
					connection_manager.bindProcessToNetwork(null);
				}
			};
			connection_manager.requestNetwork(request.build(), callback);
			cellularCallback = callback;
		}

	}

}

/*
 * Declares a pair of calls that set and unset a Bluetooth listener.
 */
package com.sydera.vvm.connectivity;

public interface BluetoothListenerInterface {

     void setBluetoothListener();
     void unsetBlutoothListener();

}

// Stands in for Google Play services' ConnectionResult (only SUCCESS is used).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

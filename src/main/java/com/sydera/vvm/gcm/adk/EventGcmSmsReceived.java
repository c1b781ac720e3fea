/*
 * Event object that carries one pin string, returned exactly as given.
 */
package com.sydera.vvm.gcm.adk;

public class EventGcmSmsReceived {
    private String mPin;

    public EventGcmSmsReceived(String pin){
        mPin = pin;
    }

    public String getPin(){
        return mPin;
    }
}

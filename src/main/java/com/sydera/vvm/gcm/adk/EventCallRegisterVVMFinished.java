/*
 * Event posted by AdkCallServiceProcessor.registerVVM, holding whether the reply's return[1] read
 * true.
 */
package com.sydera.vvm.gcm.adk;

public class EventCallRegisterVVMFinished {

    private boolean success;

    public EventCallRegisterVVMFinished(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return this.success;
    }
}

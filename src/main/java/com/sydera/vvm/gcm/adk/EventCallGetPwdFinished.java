/*
 * Event posted by AdkCallServiceProcessor.getPwd, holding whether the reply's return[1] read true.
 */
package com.sydera.vvm.gcm.adk;

public class EventCallGetPwdFinished {
    private boolean success;

    public EventCallGetPwdFinished(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return this.success;
    }
}

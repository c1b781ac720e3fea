/*
 * Event posted by AdkCallServiceProcessor.getPrivacyPolicy, pairing the numeric return code (-1
 * when absent) with the reply body.
 */
package com.sydera.vvm.gcm.adk;

public class PrivacyPolicyResponce {
    public int rc;
    public String body;

    public PrivacyPolicyResponce(int rc, String body) {
        this.rc = rc;
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    public int getReturn() {
        return this.rc;
    }
}

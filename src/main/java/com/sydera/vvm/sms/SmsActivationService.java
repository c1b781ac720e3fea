/*
 * Queues voicemail activation or deactivation work and carries it out by sending through
 * SmsInitialization. startAction enqueues an intent under a fixed job id. onHandleWork reads the
 * selection extra from that intent, loads the beacon and sender numbers from ResponseSharedPref
 * and calls the matching SmsInitialization method. Callers must put
 * SMS_ACTIVATION_SERVICE_SELECTION into the intent, because a missing or unknown value is only
 * logged.
 */
package com.sydera.vvm.sms;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.services.CustomJobIntentService;
import com.sydera.vvm.storage.ResponseSharedPref;

public class SmsActivationService extends CustomJobIntentService {

    /**
     * Intent extra key whose int value picks the action: 0 activates and 1 deactivates.
     */
    public static final String SMS_ACTIVATION_SERVICE_SELECTION = "com.sydera.SERVICE_SELECTION";
    public static final int SMS_ACTIVATION_SERVICE_SELECTION_ACTIVATE = 0;
    public static final int SMS_ACTIVATION_SERVICE_SELECTION_DEACTIVATE = 1;
    private static final GenericLogger logger = GenericLogger.getLogger(SmsActivationService.class);
    private int codeForSmsActivationService;
    /**
     * Job id passed to enqueueWork; all work for this service is queued under this one id.
     */
    private static final int SMS_ACTIVATION_SERVICE = 1012;

    public SmsActivationService() {
        logger.d("In Constructor of SmsAvtivationService");
    }

    /**
     * Any exception from queuing is caught and only logged, so the caller gets no signal when the
     * work was not scheduled.
     */
    public static void startAction(Context context,Intent intent) {
        try {
            enqueueWork(context, SmsActivationService.class, SMS_ACTIVATION_SERVICE, intent);
        } catch (Exception e) {
            logger.d("enqueueWork exception: "+e.getMessage());
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        logger.d("In onHandleIntent of SmsActivationService");
        // Defaults to -1 when the extra is absent, which falls through to the default branch.
        codeForSmsActivationService = intent.getIntExtra(SMS_ACTIVATION_SERVICE_SELECTION, -1);
        switch (codeForSmsActivationService) {
            case SMS_ACTIVATION_SERVICE_SELECTION_ACTIVATE: {
                ResponseSharedPref utility = new ResponseSharedPref();
                String destinationNumber = utility.getBeaconNumber();
                String sender = utility.getSenderNumber();
                logger.d("Beacon Number .............." + " in doInBackground" + destinationNumber + "Sender " + sender);
                // Activation is built with the application context, while deactivation below is
                // built with the service itself.
                SmsInitialization smsInitialization = new SmsInitialization(getApplicationContext());
                smsInitialization.activation(destinationNumber, sender);
                break;
            }
            case SMS_ACTIVATION_SERVICE_SELECTION_DEACTIVATE: {
                logger.d("In onHandleIntent of SMS_ACTIVATION_SERVICE_SELECTION_DEACTIVATE");
                ResponseSharedPref utility = new ResponseSharedPref();
                String destinationNumber = utility.getBeaconNumber();
                String sender = utility.getSenderNumber();
                logger.d("Beacon Number .............." + "" + " in doInBackground of deactivate" + destinationNumber + "Sender " + sender);
                SmsInitialization smsInitialization = new SmsInitialization(this);
                smsInitialization.deactivate(destinationNumber, sender);
                break;
            }
            default: {
                logger.d("Invalid Code");
                break;
            }
        }
    }


}

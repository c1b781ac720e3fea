/*
 * Shows a choice between an existing and a new account. Either button sends an SMS to a number
 * kept in private preferences, with a different stored text per button, then opens
 * SubscriberExitActivity. Number and texts are read once in onCreate, so preference changes made
 * while the screen is open are not seen.
 */
package com.sydera.vvm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class ConfirmationActivity  extends AppCompatActivity {

    private Button existedVIVO_button;
    private Button newVIVO_button;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_subscriber);

        SharedPreferences prefs = getSharedPreferences("MoviusVVMpref", Context.MODE_PRIVATE);

        // A missing key yields an empty string. SmsManager.sendTextMessage throws
        // IllegalArgumentException for an empty destination or text, so the send is skipped then.
        final String number_To_be_sent_ThirdParty = prefs.getString("thirdPartyNumber", "");
        final String message_To_be_sent_ThirdParty_FSC = prefs.getString("messageToBeThirdParty", "");
        final String message_To_be_sent_ThirdParty_Free = prefs.getString("messageToBeThirdPartNewRecord", "");

        // The confirm_subscriber layout must contain both ids. Otherwise findViewById returns null
        // and setting the listener throws.
        existedVIVO_button = (Button) findViewById(R.id.ExistedAccount);
        newVIVO_button = (Button) findViewById(R.id.NewUserAccount);

        existedVIVO_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The SMS is handed off before the next screen opens. No sent or delivery intents
                // are passed, so this code never learns whether it arrived.
                sendMessageToThirdPartyServer(number_To_be_sent_ThirdParty, message_To_be_sent_ThirdParty_FSC);

                // This activity is not finished, so Back from the next screen returns here.
                Intent i = new Intent(ConfirmationActivity.this,
                        SubscriberExitActivity.class);
                startActivity(i);
            }
        });


        newVIVO_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the other button, but with the text stored for a new account.
                sendMessageToThirdPartyServer(number_To_be_sent_ThirdParty, message_To_be_sent_ThirdParty_Free);

                Intent i = new Intent(ConfirmationActivity.this,
                        SubscriberExitActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Sends one SMS through the default SmsManager with no service center and no result intents.
     * It returns silently when the number or the text is empty. The app needs the SEND_SMS
     * permission, or the platform throws SecurityException.
     */
    public void sendMessageToThirdPartyServer(String subscriberNumber, String message) {
        if (TextUtils.isEmpty(subscriberNumber) || TextUtils.isEmpty(message)) {
            return;
        }
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(subscriberNumber, null, message, null, null);
    }
}

/*
 * Single-button end screen: tapping it restarts SplashScreen as the root of a new task with an
 * exit flag, then closes this activity.
 */
package com.sydera.vvm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.sydera.vvm.ui.SplashScreen;

public class SubscriberExitActivity extends AppCompatActivity {

    private Button exitButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_activation_screen);

        exitButton = (Button) findViewById(R.id.understood_ExitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(SubscriberExitActivity.this,SplashScreen.class);
                // CLEAR_TASK needs NEW_TASK. Together they empty the existing back stack, so the
                // confirmation screen is removed as well.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The flag is passed as the string "true", not a boolean, so the receiver must
                // read it as a string extra.
                i.putExtra("exit", "true");
                startActivity(i);
                finish();
            }
        });
    }
}

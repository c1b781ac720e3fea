/*
 * Shows the customer care screen from its layout, with the support action bar given an up button,
 * the theme color as its background and the customer care title.
 */
package com.sydera.vvm.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sydera.vvm.R;

public class CustomerCareActivity extends AppCompatActivity {

    private static final String TAG = CustomerCareActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Enable and set the title on the action bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_care_layout);

        // getSupportActionBar returns null when the theme supplies no action bar, so this setup
        // relies on the activity's theme providing one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.theme_color)));
        actionBar.setTitle(R.string.vvm_customer_care);
    }

    public static void sendMultiEmail(Context context, String[] emailAddress, String emailSubject, String emailBody) {
    }

}

/*
 * Shows a preference row with a checkbox and an email field that turns server-side forwarding of
 * new-message notifications on or off. onCreateView inflates the row and keeps its views and
 * context in fields. onBindView must run after it: it restores the saved state and wires the
 * listeners. Checking the box or tapping the field opens an email dialog whose OK button either
 * adds a notification or enables the stored one, while unchecking or pressing Disable sends a
 * disable request. Each request is an HTTPS POST built from the stored server address and IMAP
 * credentials and sent by an AsyncTask, which clears the saved checkbox value and rebinds the row
 * when it fails.
 */
package com.sydera.vvm.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.Preference;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.util.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AutoForwardPreference extends Preference {
    private static final GenericLogger logger = GenericLogger.getLogger(AutoForwardPreference.class);
    /**
     * Name of the private SharedPreferences file that holds the notification ID under the key
     * "notiID"; each request method reopens it.
     */
    static final String AUTO_SHARED_PREF = "Autoforward";


    private LayoutInflater mInflater;
    private CheckBox auto_forward_checkBox;
    private TextView auto_forward_mail_id_EditText;
    private SettingsSharedPref mSettingsSharedPref;
    private Context mContext;
    private EditText maild_id_EditText_in_dialog;
    private TextView autoforward_confirmation_text;
    /**
     * Set by the dialog's Disable button so the next progress dialog shows the disabled message
     * even while the box still reads checked; onPreExecute resets it once read.
     */
    private Boolean disable = false;

    /* New URL*/
    static String newUserNotiUrl = null;

    /*modify url to enable*/
    static String modifyUserUrlEnable = null;

    /* modify url to disable*/
    static String modifyUserUrlDisable = null;

    /**
     * Reassigned from the AUTO_SHARED_PREF file by every request method and by the OK handler
     * before it is read.
     */
    SharedPreferences autoSharedpref;

    public AutoForwardPreference(Context context) {
        super(context);
    }

    public AutoForwardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoForwardPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        logger.d("onCreateView");
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.auto_forward_preference_layout, null, false);
        // The views are kept in fields because onBindView, the dialog and the request methods read
        // and change them later.
        auto_forward_checkBox = (CheckBox) view.findViewById(R.id.auto_forward__checkBox);
        auto_forward_mail_id_EditText = (TextView) view.findViewById(R.id.auto_forward_mail_id);
        // mContext is captured only here, so every method that uses it relies on onCreateView
        // having run first.
        mContext = getContext();
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        logger.d("onBindView");
        // A new SettingsSharedPref is made on each bind, and the listeners below use the instance
        // this bind created.
        mSettingsSharedPref = new SettingsSharedPref();
        // Detaching the listener first stops setChecked with the saved value from firing
        // onCheckedChanged, which would otherwise open the dialog or send a disable request on
        // every rebind.
        auto_forward_checkBox.setOnCheckedChangeListener(null);
        auto_forward_checkBox.setChecked(mSettingsSharedPref.getAutoForwardCheckBoxValue());
        auto_forward_mail_id_EditText.setText(mSettingsSharedPref.getAutoForwardEditTextValue());

        // The email field is enabled and focusable only while forwarding is saved as on.
        if (auto_forward_checkBox.isChecked()) {
            auto_forward_mail_id_EditText.setEnabled(true);
            auto_forward_mail_id_EditText.setFocusable(true);
        } else {
            auto_forward_mail_id_EditText.setEnabled(false);
            auto_forward_mail_id_EditText.setFocusable(false);
        }

        auto_forward_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The saved value is written before the dialog or request, so a later
                // notifyChanged rebinds the row to whatever value the outcome leaves.
                if (b) {
                    mSettingsSharedPref.setAutoForwardCheckBoxValue(true);
                    openDialogForMailId(auto_forward_mail_id_EditText);
                } else {
                    mSettingsSharedPref.setAutoForwardCheckBoxValue(false);
                    ModifyUserDisableNoti();
                }
            }
        });
        // Tapping the email field reopens the same dialog to change the address.
        auto_forward_mail_id_EditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogForMailId(view);
            }
        });
    }

    /* Modify user Api to be called when the auto forward checkbox is checked*/
    public void ModifyUserEnableNoti() {

        String serverAddress, modifyUserUserNameValue = "";

        ResponseSharedPref response = Utils.getresponseSharedPref();
        serverAddress = response.getServerAddress();
        String imapUserNamePref = response.getImapUserName();
        // The user ID is the IMAP user name up to its first slash, so "user/domain" gives "user".
        // A non-empty name without a slash makes substring(0, -1) throw
        // StringIndexOutOfBoundsException, and an empty or null name leaves the ID blank.
        if(imapUserNamePref != null && imapUserNamePref.length() > 0) {
            modifyUserUserNameValue = imapUserNamePref.substring(0,imapUserNamePref.indexOf("/"));
        }
        autoSharedpref = mContext.getSharedPreferences(AUTO_SHARED_PREF, 0);

        // Falls back to "15" when no ID is stored, although the OK handler only takes this path
        // when one is.
        final String notiId = autoSharedpref.getString("notiID", "15");


        /*url*/
        String mailId = auto_forward_mail_id_EditText.getText().toString();
        Log.d("AutoForwardPreference","Auto forward email address" + mailId);
        // Every parameter goes through encodeParam so characters such as '@' or '&' in the address
        // or password cannot split the query string.
        modifyUserUrlEnable = "https://" + serverAddress + ":8021/adk/services/mcpwebapi/notifications/modify?userid=" + encodeParam(modifyUserUserNameValue) + "&password=" + encodeParam(response.getImapPassword()) + "&adk_auth_mode=vvm&enabled=true&destination=" + encodeParam(mailId) + "&ntfid=" + encodeParam(notiId);
        // Only the logged copy has the password value replaced with asterisks; the request itself
        // uses the real URL.
        Log.d("AutoForwardPreference", "modifyUserUrlDisable: " + modifyUserUrlEnable.replaceAll("password=[^&]*", "password=****"));
        // Without a network the request is skipped and the saved checkbox value is reset to false;
        // notifyChanged then rebinds the row so the box unchecks.
        if(Utils.isNetworkAvaliable()) {
            new DownloadmodifyUserDisorEnable().execute(modifyUserUrlEnable);
        }else {
            logger.d("Unable to append or Deactivete beacuse network is not avaliable");
            mSettingsSharedPref.setAutoForwardCheckBoxValue(false);
            notifyChanged();
            Toast.makeText(mContext, R.string.append_failed, Toast.LENGTH_SHORT).show();
        }

    }

    /* Add notification Api, called when no notification ID is stored yet*/
    public void createNewUserNotification() {
        String serverAddress, newUserNotiuserName = "";

        ResponseSharedPref response = Utils.getresponseSharedPref();
        serverAddress = response.getServerAddress();
        String imapUserNamePref = response.getImapUserName();
        if(imapUserNamePref != null && imapUserNamePref.length() > 0) {
            newUserNotiuserName = imapUserNamePref.substring(0,imapUserNamePref.indexOf("/"));
        }

        autoSharedpref = mContext.getSharedPreferences(AUTO_SHARED_PREF, 0);
        SharedPreferences.Editor editor = autoSharedpref.edit();

        // The loop steps past IDs already in Constants.notifMap, starting from the stored ID or
        // "15". For example, with nothing stored and "15" and "16" both taken, the first pass
        // computes "16", finds it taken and keeps "16" as the base because getString falls back to
        // it. The second pass computes "17", and if that is free it is committed and the loop
        // breaks.
        String notiId = autoSharedpref.getString("notiID", "15");
        String notiId_afterincrement=notiId;
        // find a free notification ID by incrementing while the current one is taken
        while (Constants.notifMap.containsKey(notiId) || notiId.equals("60")) {
            try {
                int i = Integer.parseInt(notiId_afterincrement) + 1;
                notiId = i + "";
            } catch (NumberFormatException nfe) {
                Log.e("AutoForwardPreference", "ERROR: key=" + notiId + " notiId=" + notiId_afterincrement);
            }
            Log.d("AutoForwardPreference", "the notification ID=" + notiId + " exists. Increment by 1, new ID is=" + notiId);
            if(Constants.notifMap.containsKey(notiId))
            {
                notiId_afterincrement = autoSharedpref.getString("notiID", notiId);
                continue;
            }
            editor.putString("notiID", notiId);
            editor.commit();
            notiId_afterincrement = autoSharedpref.getString("notiID", notiId);
            Log.d("AutoForwardPreference", "the notification ID saved is:" + notiId_afterincrement);
            break;
        }
        // The chosen ID is written whether or not the loop ran, so a free starting ID such as the
        // default "15" is stored too, and later OK presses take the modify path.
        editor.putString("notiID", notiId_afterincrement);
        editor.commit();
        if (notiId.equals("60")) {
            Log.d("AutoForwardPreference", "Cannot find a notification ID to use (max=60).");
        }

        /*url*/
        String newUserNotiMailId = auto_forward_mail_id_EditText.getText().toString();
        // The ntfid sent is the value just committed to the preferences file, so the server and
        // later modify or disable requests use the same ID.
        newUserNotiUrl = "https://" + serverAddress + ":8021/adk/services/mcpwebapi/notifications/add?userid=" + encodeParam(newUserNotiuserName) + "&password=" + encodeParam(response.getImapPassword()) + "&adk_auth_mode=vvm&description=NewMessageMeByVvmClient&enabled=true&application_name=Message+Me&destination=" + encodeParam(newUserNotiMailId) + "&ntfid=" + encodeParam(notiId_afterincrement) + "&notif_type=mwion&send_when_vvm=true";
        Log.d("AutoForward Preference", "New User Notification: " + newUserNotiUrl.replaceAll("password=[^&]*", "password=****"));

        if (Utils.isNetworkAvaliable()) {
            new DownloadmodifyUserDisorEnable().execute(newUserNotiUrl);
        } else {
            logger.d("Unable to append or Deactivete beacuse network is not avaliable");
            mSettingsSharedPref.setAutoForwardCheckBoxValue(false);
            notifyChanged();
            Toast.makeText(mContext, R.string.append_failed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the same modify request as ModifyUserEnableNoti but with enabled=false. With no
     * network it only shows a toast, because every caller has already saved the checkbox as false.
     */
    public void ModifyUserDisableNoti() {
        String serverAddress, modifyUserUserNameValue = "";

        ResponseSharedPref response = Utils.getresponseSharedPref();
        serverAddress = response.getServerAddress();
        String imapUserNamePref = response.getImapUserName();
        if(imapUserNamePref != null && imapUserNamePref.length() > 0) {
            modifyUserUserNameValue = imapUserNamePref.substring(0,imapUserNamePref.indexOf("/"));
        }
        autoSharedpref = mContext.getSharedPreferences(AUTO_SHARED_PREF, 0);

        final String notiiId = autoSharedpref.getString("notiID", "15");

        /*url*/
        String mailId = auto_forward_mail_id_EditText.getText().toString();

        modifyUserUrlDisable = "https://" + serverAddress + ":8021/adk/services/mcpwebapi/notifications/modify?userid=" + encodeParam(modifyUserUserNameValue) + "&password=" + encodeParam(response.getImapPassword()) + "&adk_auth_mode=vvm&enabled=false&destination=" + encodeParam(mailId) + "&ntfid=" + encodeParam(notiiId);
        Log.d("AutoForwardPreference", "modifyUserUrlDisable: " + modifyUserUrlDisable.replaceAll("password=[^&]*", "password=****"));
        if(Utils.isNetworkAvaliable()) {
            new DownloadmodifyUserDisorEnable().execute(modifyUserUrlDisable);
        } else {
            logger.d("Unable to append or Deactivete beacuse network is not avaliable");
            Toast.makeText(mContext, R.string.append_failed, Toast.LENGTH_SHORT).show();
        }

    }



    /* Display dialog and get the email_id from user*/
    protected void openDialogForMailId(View view) {
        // Builds the dialog content by hand: a prompt above an email field prefilled with the
        // address currently shown in the row.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        autoforward_confirmation_text = new TextView(mContext);
        autoforward_confirmation_text.setPadding(30, 15, 0, 15);
        autoforward_confirmation_text.setTextSize(18);
        autoforward_confirmation_text.setText(ApplicationContextProvider.getContext().getResources().getString(R.string.enter_email_id));
        layout.addView(autoforward_confirmation_text);
        maild_id_EditText_in_dialog = new EditText(mContext);
        maild_id_EditText_in_dialog.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        maild_id_EditText_in_dialog.setText(auto_forward_mail_id_EditText.getText().toString());
        layout.addView(maild_id_EditText_in_dialog);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                disable = false;

                // Here the default is empty. An empty ID means nothing has been registered yet,
                // which selects the add request over modify.
                autoSharedpref = mContext.getSharedPreferences(AUTO_SHARED_PREF, 0);
                final String notiId = autoSharedpref.getString("notiID", "");

                // A valid address is saved and shown in the row before the request, because the
                // request methods read it back from the row's email field.
                if (Utils.isEmailValid(maild_id_EditText_in_dialog.getText().toString()) && maild_id_EditText_in_dialog != null) {
                    logger.d("valid email id");
                    saveAutoForwardEditTextValue(maild_id_EditText_in_dialog.getText().toString());
                    auto_forward_mail_id_EditText.setText(maild_id_EditText_in_dialog.getText().toString());

                    if (notiId.equalsIgnoreCase("")) {    //send create user command
                        createNewUserNotification();
                    } else {
                        ModifyUserEnableNoti();
                    }
                } else if (maild_id_EditText_in_dialog.getText().toString().isEmpty() && auto_forward_mail_id_EditText == null) {
                    saveAutoForwardEditTextValue(maild_id_EditText_in_dialog.getText().toString());
                    mSettingsSharedPref.setAutoForwardCheckBoxValue(false);
                    ModifyUserDisableNoti();
                    notifyChanged();
                } else {
                    logger.d("invalid email id");
                    mSettingsSharedPref.setAutoForwardCheckBoxValue(false);
                    notifyChanged();
                    Toast.makeText(mContext, ApplicationContextProvider.getContext().getResources().getString(R.string.invalid_email_id), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        // Disable always clears the saved value and sends the disable request, whatever the field
        // holds.
        builder.setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                disable = true;
                mSettingsSharedPref.setAutoForwardCheckBoxValue(false);
                ModifyUserDisableNoti();
                notifyChanged();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setView(layout);
        // Back presses and outside taps cannot dismiss the dialog, so the user must pick OK or
        // Disable, each of which settles the saved checkbox value.
        dialog.setCancelable(false);
        // Keeps the soft keyboard open for typing the address.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /* Encode a value for use as a URL query parameter */
    private static String encodeParam(String value) {
        // A null value returns null, which string concatenation writes into the URL as the text
        // "null".
        if (value == null) {
            return null;
        }
        try {
            // Spaces become '+' and reserved characters are percent-escaped, so "a b@c" becomes
            // "a+b%40c". UTF-8 is always supported, so the fallback to the raw value is not
            // expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /* Store the email_id entered by user */
    private void saveAutoForwardEditTextValue(String email_Id) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(ApplicationContextProvider.getContext().getResources().getString(R.string.autoForwardEditTextValue), email_Id);
        editor.commit();
    }

    /* Posts the notification API request and shows progress while it runs */
    private class DownloadmodifyUserDisorEnable extends AsyncTask<String, Void, Void> {

        ProgressDialog pDialog;
        /**
         * Only an exception sets this flag; the HTTP status of the response is never checked.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // execute runs onPreExecute at once, before the notifyChanged that follows the Disable
            // handler's call, so the box may still show checked. The disable flag covers that
            // case, and an unchecked box always shows the disabled text.
            if (auto_forward_checkBox.isChecked()) { //enabled
                pDialog = new ProgressDialog(mContext);
                if (disable) {
                    pDialog.setMessage(mContext.getResources().getString(R.string.auto_message_disabled));
                    disable = false;
                } else {
                    pDialog.setMessage(mContext.getResources().getString(R.string.auto_message_enabled));
                }
                pDialog.setIndeterminate(false);
                pDialog.show();
            } else {
                pDialog = new ProgressDialog(mContext);
                pDialog.setMessage(mContext.getResources().getString(R.string.auto_message_disabled));
                pDialog.setIndeterminate(false);
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... activity) {
            // Only the first URL passed to execute is used.
            String homeUrl = activity[0];
            Void result = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The whole URL, query string included, is sent as a POST with no body.
                HttpPost httpPost = new HttpPost(homeUrl);
                HttpResponse httpResponse = httpclient.execute(httpPost);
                // Reading the body into a string also consumes the response entity.
                Log.d("doInBackground", "httpResponse-----" + EntityUtils.toString(httpResponse.getEntity()));
            } catch (Exception e) {
                failed = true;
                Log.e("Error", "Request failed", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the request, so the progress dialog and the row can be
            // changed here.
            pDialog.dismiss();
            if (failed) {
                // A failure resets the saved checkbox to false and rebinds the row, for enable,
                // add and disable requests alike.
                mSettingsSharedPref.setAutoForwardCheckBoxValue(false);
                notifyChanged();
                Toast.makeText(mContext, R.string.append_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }


}

/*
 * Shows a privacy policy page in a WebView, fetched through AdkCallServiceProcessor on a
 * background task and delivered over the Otto bus. onCreate builds the page address from the
 * stored server address and customization name, registers on the bus, and calls
 * connectToCellularDataAndShowURL. That method reads two stored flags to decide whether any
 * connection will do or cellular data is required. Each loading path shows a progress dialog and
 * starts LoadDefaultWebPageTask. The response reaches onEventCallGetPwdFinished, which closes the
 * dialog and renders the HTML body or an error text. Registration happens before the load, so the
 * response has a receiver.
 */
package com.sydera.vvm.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.gcm.adk.AdkCallServiceProcessor;
import com.sydera.vvm.gcm.adk.PrivacyPolicyResponce;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.squareup.otto.Subscribe;

public class PrivacyPolicy extends AppCompatActivity {
    private static String TAG = "PrivacyPolicy";
    WebView webView ;
    /**
     * Read once when the class loads; this preferences file also holds the customization name and
     * both network flags read below.
     */
    static String prefName= SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
    private ProgressDialog dialog;
    /**
     * Full URL including its scheme, set once in onCreate by buildURL and passed to every
     * LoadDefaultWebPageTask.
     */
    String ipAddr = null;
    private ResponseSharedPref mResponseSharedPref = null;
    /**
     * Static, and reassigned from the connectivity singleton on every call to
     * connectToCellularDataAndShowURL.
     */
    protected static GenericConnectivityManager genericConnectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy_policy_layout);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow shown here is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_color)));
        actionBar.setTitle(R.string.privacy_policy);
        dialog = new ProgressDialog(this);
        webView =(WebView) findViewById(R.id.webview);
        // Runs before mResponseSharedPref is assigned below; buildURL creates the field itself
        // while it is still null, so this order works.
        ipAddr =buildURL(true);
        // Registered before the load starts, so a response posted by the task is delivered to the
        // subscriber below.
        ApplicationContextProvider.registerToBus(this);
        if (mResponseSharedPref == null) {
            mResponseSharedPref = new ResponseSharedPref();
        }
        connectToCellularDataAndShowURL();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no bus event reaches the subscriber after
        // the activity is gone.
        ApplicationContextProvider.unRegisterFromBus(this);
        super.onDestroy();
    }

    //for Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu ) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen rather than navigating to a parent activity.
            case android.R.id.home:
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private String buildURL(boolean https) {

        if(mResponseSharedPref == null) {
            mResponseSharedPref = new ResponseSharedPref();
        }
        final String ServerIpAddress = mResponseSharedPref.getServerAddress();
        Log.i(TAG, "ServerIpAddress" + ServerIpAddress);
        StringBuilder url = new StringBuilder();
        // This local shadows the field of the same name; the field only receives the return value
        // in onCreate.
        String ipAddr = "";
        String customerName = getSharedPreferences(
                prefName,
                MODE_PRIVATE).getString("CUSTOMIZATION_NAME", "MOVIUS");
        if (customerName.equalsIgnoreCase("MOVIUS")) {
            ipAddr = ServerIpAddress + "/login/tandc";
        } else if (customerName.equalsIgnoreCase("CHOICEPHONE")) {
        } else if (customerName.equalsIgnoreCase("OPENMOBILE")) {
            ipAddr = "www.operator-a.example/terminos-y-condiciones";
            // This branch forces plain http even when the caller asked for https.
            https = false;
        } else if (customerName.equalsIgnoreCase("UNITEDWIRELESS")) {
        } else if (customerName.equalsIgnoreCase("PANHANDLE")) {
        } else if (customerName.equalsIgnoreCase("NORTHWESTCELL")) {
        } else if (customerName.equalsIgnoreCase("CHATMOBILITY")) {
        } else if (customerName.equalsIgnoreCase("BLUEGRASSCELLULAR")) {
        }else if (customerName.equalsIgnoreCase("MONACOTELECOM")) {
        } else if (customerName.equalsIgnoreCase("NEXTECHWIRELESS")) {
            ipAddr = "www.operator-b.example/legal-notices#cpni";
        } else if (customerName.equalsIgnoreCase("TBAYTEL")) {
        } else if (customerName.equalsIgnoreCase("TRIANGLEMOBILE")) {
        } else if (customerName.equalsIgnoreCase("CELLULARONE")) {
            ipAddr = "bit.ly/2D1BclX";
            // This branch forces https whatever the argument was.
            https = true;
        }
        Log.i(TAG, "custoerID is" + customerName);
        // Scheme first, then host and path; nothing else is appended, so each branch string must
        // carry its full path.
        url.append(https ? "https://" : "http://");
        url.append(ipAddr);
        Log.i(TAG, "URL for Privacy and policy::http:// " + url.toString());
        return url.toString();
    }

    /**
     * There are three paths. With CellularOnly false, any connection will do. With CellularOnly
     * true, ForceToCellularDataConnect on and API 23 or above, it tries to bind cellular data
     * first. With CellularOnly true in any other case, mobile data must already be up. Example:
     * CellularOnly true, force on, only Wi-Fi connected: a cellular bind is requested and loading
     * waits for one check 5 seconds later. Without a usable network, each path only logs or shows
     * a toast, and the dialog never appears.
     */
    public void connectToCellularDataAndShowURL(){
        genericConnectivityManager = GenericConnectivityManager.getInstance();

        boolean cellularOnlyStatus = getSharedPreferences(prefName, Context.MODE_PRIVATE).
                getBoolean("CellularOnly", false);
        Log.i(TAG,"cellularOnlyStatus"+cellularOnlyStatus);

        boolean forceToCellularData = getSharedPreferences(prefName, Context.MODE_PRIVATE).
                getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG,"forceToCellularData"+forceToCellularData);

        // isConnected is the only check here, so any connection type is accepted.
        if(cellularOnlyStatus == false){
            if (genericConnectivityManager.isConnected()) {
                // Dismisses the progress dialog when the WebView finishes a page; the bus
                // subscriber also dismisses it, whichever runs first.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setMessage(getResources().getString(R.string.privacy_policy_load_url));
                // Outside taps don't close the dialog; it stays until a page finishes or a
                // response arrives.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                String serverAddress = mResponseSharedPref.getServerAddress();
                new LoadDefaultWebPageTask(this, serverAddress, ipAddr)
                        .execute(0);

            }else{
                Log.i(TAG,"There is no internet connection");
            }

        }else{
            // This path needs API 23 or above; below that, or with the force flag off, the else
            // branch requires mobile data that is already active.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData == true) {
                if (genericConnectivityManager.isConnected()) {
                    if (genericConnectivityManager.isMobileDataConnected()) {
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.setMessage(getResources().getString(R.string.privacy_policy_load_url));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        String serverAddress = mResponseSharedPref.getServerAddress();
                        new LoadDefaultWebPageTask(this, serverAddress, ipAddr)
                                .execute(0);
                    }else{
                        // Asks the connectivity manager to bring up cellular data; the outcome is
                        // read later from its static cellularNetworkbinded flag.
                        genericConnectivityManager.forceToConnectCellularData();
                        Toast t = Toast.makeText(this, R.string.connect_cellular_data, Toast.LENGTH_SHORT);
                        t.show();
                        // There is a single check after 5000 ms with no retry, unless the screen
                        // was left by then. If the binding is not ready, the user sees a message.
                        // The Handler is created on the UI thread, so the view and dialog calls
                        // inside run() happen there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Returns early if the user left the screen during the wait, so no
                                // dialog is shown on a finishing activity.
                                if (isFinishing()) {
                                    return;
                                }
                                if (GenericConnectivityManager.cellularNetworkbinded == true) {
                                    Log.i(TAG, "Celular data connected");

                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    dialog.setMessage(getResources().getString(R.string.privacy_policy_load_url));
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    String serverAddress = mResponseSharedPref.getServerAddress();
                                    // Uses PrivacyPolicy.this because a plain this inside the
                                    // Runnable would refer to the Runnable.
                                    new LoadDefaultWebPageTask(PrivacyPolicy.this, serverAddress, ipAddr)
                                            .execute(0);

                                } else {
                                    Toast.makeText(PrivacyPolicy.this,
                                            getResources().getString(R.string.no_cellular_data_connection),Toast.LENGTH_LONG).show();
                                    Log.i(TAG, "Celular data not:connected");
                                    Log.i(TAG, "There is no cellular data conneciton, please connect");
                                }
                            }
                        }, 5000);

                    }
                } else {
                    Log.i(TAG,"There is no cellular data conneciton, please connect");
                }
            }else{
                // Mobile data must already be connected; this path does not try a cellular bind.
                if(genericConnectivityManager.isMobileDataConnected()) {
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.setMessage(getResources().getString(R.string.privacy_policy_load_url));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    String serverAddress = mResponseSharedPref.getServerAddress();
                    new LoadDefaultWebPageTask(this, serverAddress, ipAddr)
                            .execute(0);
                }else{
                    Toast.makeText(this,getResources().getString(R.string.no_cellular_data_connection),Toast.LENGTH_LONG).show();
                    Log.i(TAG,"There is no cellular data conneciton, please connect");
                }

            }

        }
    }

    /**
     * An inner, non-static task, so it holds a reference to the activity until it completes.
     * Failures are reported through the bus rather than through the task's result.
     */
    class LoadDefaultWebPageTask extends AsyncTask<Integer, Integer, Boolean> {
        private static final long LOAD_WAIT_MSECS = 7000;
        private String serverIP;
        private Object syncObject = new Object();
        private boolean mPageNotLoaded = true;
        private final Context mContext;
        private final String mUrl;

        LoadDefaultWebPageTask(Context context, String serverIP, String url) {
            mContext = context;

            mUrl = url;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            synchronized (syncObject) {
                AdkCallServiceProcessor mAdkCallServiceProcessor = null;
                // Any exception from the processor is caught and printed, and posted as a failed
                // response, so the screen shows its error text.
                try {
                    // Runs on the AsyncTask worker thread, so the processor calls stay off the UI
                    // thread.
                    mAdkCallServiceProcessor = new AdkCallServiceProcessor(serverIP);
                    mAdkCallServiceProcessor.getPrivacyPolicy(mUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ApplicationContextProvider.postToBus(new PrivacyPolicyResponce(-1, null));
                }
            }
            return mPageNotLoaded;
        }

        @Override
        protected void onPostExecute(Boolean pageNotLoaded) {

        }
    }

    /**
     * Otto calls this for every posted PrivacyPolicyResponce while this activity is registered,
     * from onCreate to onDestroy.
     * The body is loaded as HTML when rc is 0 or the body is non-null. Otherwise a fixed error
     * text is shown.
     */
    @Subscribe
    public void onEventCallGetPwdFinished(PrivacyPolicyResponce mPrivacyPolicyResponce) {
        // Example: rc -1 with a non-null body still renders the body, because either condition is
        // enough.
        if (mPrivacyPolicyResponce.rc == 0 || mPrivacyPolicyResponce.body != null) {
            Log.i(TAG, "response is 0");
            // The dialog may already have been closed by onPageFinished; the isShowing check
            // avoids a second dismiss.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The charset is stated in the MIME type so non-ASCII text in the body is decoded as
            // UTF-8. With a base URL the body is taken as it is, so "#" and "%" are not decoded.
            String mimeType = "text/html; charset=utf-8";
            String encoding = "utf-8";
            // A null base URL makes the WebView use about:blank as the page origin, so relative
            // links in the body do not resolve against the server.
            webView.loadDataWithBaseURL(null, mPrivacyPolicyResponce.body, mimeType, encoding, null);
        } else {
            Log.i(TAG, "response is not 0 or body is null");
            String errMsg ="Errororrr";
            Log.v(TAG,errMsg);
            String mimeType = "text/html; charset=utf-8";
            String encoding = "utf-8";
            // loadData takes no base URL, so unlike the success path its data is read as
            // percent-encoded; the fixed error text contains no % or #, so it is shown as written.
            webView.loadData(errMsg, mimeType, encoding);
        }
    }
}

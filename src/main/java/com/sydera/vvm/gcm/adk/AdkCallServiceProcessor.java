/*
 * Wraps calls to a web service that fetch a password, register voicemail and load privacy policy
 * text, reporting each result as an event. The constructor builds a WebRequest for https on port
 * 8021 and stores it in a static field, so it must run before any call, and every new instance
 * replaces the requestor that all instances share. Each method builds its URL, calls get, which
 * returns the reply Bundle directly, keeps that Bundle in the shared static res, then posts an
 * event through ApplicationContextProvider.postToBus.
 */
package com.sydera.vvm.gcm.adk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.configuration.GcmConfig;
import com.sydera.vvm.webclientlibrary.WebFailHandler;
import com.sydera.vvm.webclientlibrary.WebRequest;
import com.sydera.vvm.webclientlibrary.WebURLs;

public class AdkCallServiceProcessor
{
    private static String TAG = "AdkCallServiceProcessor";
    private static WebRequest webRequestor = null;
    private static Bundle res = null;

    public AdkCallServiceProcessor(String myResId)
    {
        webRequestor = new WebRequest("https", myResId, 8021);
        webRequestor.setFailHander(new WebFailHandler());
    }

    public void getPwd(final String imapUser)
    {
        Bundle myPairs = new Bundle();
        myPairs.putString("device_number", imapUser);

        WebURLs urls = WebURLs.getInstance();
        String myURL = urls.formatURL("GET_PWD", myPairs);

        // Only the text before the first '?' is logged, so query values such as the device number
        // stay out of the log.
        Log.i(TAG, "getPwd URL :" + myURL.split("\\?", 2)[0]);

        res = webRequestor.get(myURL,false);

        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
        // different return[1] is posted as false.
        ApplicationContextProvider.postToBus(new EventCallGetPwdFinished(Boolean.parseBoolean( res.getString("return[1]") )));
    }

    public void registerVVM(Context context, final String shortCode, final String imapUser)
    {
        Bundle myPairs = new Bundle();
        myPairs.putString(GcmConfig.getLabelCmd(), GcmConfig.getCmd());
        myPairs.putString(GcmConfig.getLabelDevNo(), imapUser);
        myPairs.putString(GcmConfig.getLabelToken(), GcmConfig.getToken());
        myPairs.putString(GcmConfig.getLabelPin(), GcmConfig.getPin());
        myPairs.putString(GcmConfig.getLabelShortCode(), shortCode);
        myPairs.putString(GcmConfig.getLabelDevType(), GcmConfig.getDevType());

        WebURLs urls = WebURLs.getInstance();
        String myURL = urls.formatURL("REGISTER_VVM", myPairs);

        res = webRequestor.get(myURL, false);

        ApplicationContextProvider.postToBus(new EventCallRegisterVVMFinished(Boolean.parseBoolean( res.getString("return[1]") )));
    }

    public void getPrivacyPolicy(String myURL)
    {
        Log.i(TAG, "getPrivacyPolicy URL :" + myURL);

        res = webRequestor.get(myURL,true);

        // A reply without "return[1]", such as a parsed XML one, is posted as a failure (-1).
        ApplicationContextProvider.postToBus(new PrivacyPolicyResponce(Integer.parseInt( res.getString("return[1]", "-1") ), res.getString("body")));
    }
}

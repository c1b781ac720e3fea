/*
 * Builds a request path by looking up a named endpoint, then appending a query string of stored
 * auth tokens followed by the caller's parameters, each value URL-encoded. A lazily created shared
 * instance holds the tokens, so tokens placed there appear in every later URL it formats.
 */
package com.sydera.vvm.webclientlibrary;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class WebURLs {
	
	private static String TAG = "WebURLs";

	protected static HashMap<String, String> URLS = new HashMap<String, String>();
	static
	{	
		URLS.put("GET_PWD", "/adk/services/messaging/getpwd");
		URLS.put("REGISTER_VVM", "/adk/services/messaging/registerVVM");
	}

	private static WebURLs instance;
	protected HashMap<String, String> AuthTokens = new HashMap<String, String>(); 

	protected WebURLs()
	{
	}	

	public String formatURL(String Name, Bundle params)
	{
		StringBuilder urlBuilder = new StringBuilder();
		// An unknown name yields an empty string, with no tokens or parameters added.
		if (URLS.containsKey(Name))
		{
			urlBuilder.append(URLS.get(Name));
		
			StringBuilder queryStringBuilder = new StringBuilder(); 	
			
			for(String key : AuthTokens.keySet())
			{
				appendToQueryString(queryStringBuilder, AuthTokens.get(key), key);
			}		
			
			//Remember to go thru all arguments
			for(String key : params.keySet())
			{
				appendToQueryString(queryStringBuilder, params.getString(key), key);
			}		
			
			if (queryStringBuilder.length() > 0) urlBuilder.append(queryStringBuilder);
		}
		
		String url = urlBuilder.toString();
		
		// Only the part before the first '?' is logged, so token and parameter values stay out of
		// the log.
		Log.i(TAG, "URL: " + url.split("\\?", 2)[0]);

		return url;
	}
	
	private void appendToQueryString(StringBuilder qsb, String val, String param)
	{
		// The first pair gets '?' and later ones '&'; token t=a then parameter x=b gives
		// "?t=a&x=b".
		if (qsb.length() > 0)
			qsb.append("&");
		else
			qsb.append("?");
		
		
		qsb.append(param);
		qsb.append("=");		
		qsb.append(urlEncode(val));		
	}

	public static WebURLs getInstance()
	{
		if (instance == null)
			instance = new WebURLs();
		return instance;
	}

	public String urlEncode(String input)
	{
		String encoded="";
		// A null or empty value encodes to "", giving "key=" in the query.
		if (TextUtils.isEmpty(input) == false)
		{
			try
			{
				encoded = URLEncoder.encode(input, "utf-8");
			}
			catch(UnsupportedEncodingException uee)
			{
				Log.e(TAG, "Error urlEncode(ing) :" + input, uee);
				// fall back to the unencoded input
				encoded = input;
			}
		}
		return encoded;
	}
}

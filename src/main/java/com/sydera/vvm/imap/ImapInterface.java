/*
 * Wraps an IMAP store for the voicemail client. It builds the connection lazily from credentials
 * held in ResponseSharedPref, then opens folders by name to append greeting messages, read headers
 * and multipart bodies, set or clear flags, copy inbox messages to trash and expunge. Most public
 * methods follow the same sequence: getStore, getFolder, open read-write, then fetch or flag. The
 * Store and the ResponseSharedPref instance are cached in fields and shared by every call. Results
 * go back as return values and as broadcasts, and the other methods read the inbox, greetings and
 * trash names that allocateInit stores through Utils.
 */
package com.sydera.vvm.imap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.mail.Body;
import com.android.email.mail.BodyPart;
import com.android.email.mail.FetchProfile;
import com.android.email.mail.Flag;
import com.android.email.mail.Folder;
import com.android.email.mail.Folder.OpenMode;
import com.android.email.mail.Message;
import com.android.email.mail.MessagingException;
import com.android.email.mail.Multipart;
import com.android.email.mail.Store;
import com.android.email.mail.internet.MimeBodyPart;
import com.android.email.mail.internet.MimeMultipart;
import com.android.email.mail.store.ImapStore;
import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.TrashTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.CommonDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;

/** This class implements all functionalties for communication to the IMAP server
 * by using the uri passed from the SharedPref class.
 *
 */
public class ImapInterface {

	/**
	 * Tag for the android.util.Log calls, used alongside the GenericLogger below.
	 */
	public static String TAG = "Account_Registration";

	private static final GenericLogger logger = GenericLogger
			.getLogger(ImapInterface.class);
	/**
	 * Supplies resources and sends every broadcast this class emits.
	 */
	private Context mContext;
	/**
	 * Cached connection, created on the first getStore call; stays null while building it fails.
	 */
	private Store store;

	/**
	 * Created lazily by getAccountDetails or fetchDefaultGreetingAccordingToStatus, whichever runs
	 * first.
	 */
	private ResponseSharedPref mResponseSharedPref = null;
	private AccountDetails accountDetails = null;

	/**
	 * Header names matching the literals that fetchAttachments, fetchAudio and isGreetingType read
	 * from messages.
	 */
	private final String IMPORTANCE = "Importance";
	private final String SENSITIVITY = "Sensitivity";
	private final String CONTENT_DURATION = "Content-Duration";
	private final String X_APPLEVM_DURATION = "X-AppleVM-Duration";
	private final String X_CNS_GREETING_TYPE = "X-CNS-Greeting-Type";

	/**
	 * Only stores the context; no server contact happens until a method first needs the store.
	 */
	public ImapInterface(Context context) {
		mContext = context;
	}

	/** Initialises a connection to the server. <br>
	 * The values used as input parameters while connecting to the server are
	 * not to be hardcoded, they are to be passed from the response.
	 * 
	 * @return Store
	 */
	private Store getStore() {

		// After a failed build this returns null, and the next call tries to build the store
		// again.
		if (null == store) {
			getAccountDetails();
		}
		return store;
	}

	/**
	 * Reads username, password, port and server address from ResponseSharedPref and hands them to
	 * AccountDetails, whose URI string feeds ImapStore.newInstance. Any failure, such as a missing
	 * port, leaves store null and sends a login-failed broadcast carrying the prefence_empty text.
	 */
	private void getAccountDetails() {

		try {

			if (mResponseSharedPref == null)
				mResponseSharedPref = new ResponseSharedPref();

			String userName = mResponseSharedPref.getImapUserName();
			String password = mResponseSharedPref.getImapPassword();
			// A port such as "993" parses to 993; a null or non-numeric value throws
			// NumberFormatException, which the catch below turns into the login-failed broadcast.
			int imapServerPort = Integer.parseInt(mResponseSharedPref
					.getImapPort());
			String ServerAddress = mResponseSharedPref.getServerAddress();
			// Fixed to true, so every connection built here asks AccountDetails for a secure URI.
			Boolean secureConnection = true;

			logger.d("Received username ::" + userName);
			// The password itself is never written to the log, only a mask.
			logger.d("Received password ::****");
			logger.d("Received imapServerIP::" + ServerAddress);
			logger.d("Received imapServerPort ::" + imapServerPort);

			accountDetails = new AccountDetails(userName, password,
					ServerAddress, imapServerPort, secureConnection);
			
			
			store = ImapStore.newInstance(accountDetails.getUriString(),
					mContext, null);

		} catch (Exception e) {
			e.printStackTrace();
			// Callers learn about a failed build only through this broadcast, because getStore
			// then returns null.
			sendAuthenticateBroadcastMsg(mContext.getResources().getString(
					R.string.prefence_empty));
		}
	}

	/**
	 * Method to fetch the default mailboxes and, depending on the
	 * connectivity, the default greetings
	 */

	public void allocateInit() {

		// Starts false, so the login-done broadcast at the end goes out only when a branch below
		// actually ran the greeting fetch and it returned true.
		boolean greetingDownload = false; 
		try {

			// A null namespace list ends the method with no broadcast of either kind.
			Folder folders[] = getStore().getPersonalNamespaces();
			Log.d(TAG, "ImapInterface: Allocate Init");
			if (folders == null) {
				return;
			} else {

				for (int i = 0; i < folders.length; i++) {
					String mboxName = folders[i].getName();

					// Each name is compared case-insensitively with a resource string, and the
					// name as the server spells it is stored. Later code compares mailbox names
					// with equals, so the server spelling is what callers must pass. If two
					// folders match, the later one wins.
					if (mboxName.equalsIgnoreCase(mContext.getResources()
							.getString(R.string.key_inbox))) {
						Utils.getresponseSharedPref().setMailBoxInbox(mboxName);
						logger.d("The inbox mailbox name is : " + mboxName);
					}

					if (mboxName.equalsIgnoreCase(mContext.getResources()
							.getString(R.string.key_greetings))) {
						Utils.getresponseSharedPref().setMailBoxGreetings(
								mboxName);
						logger.d("The greetings mailbox name is : " + mboxName);

					}

					if (mboxName.equalsIgnoreCase(mContext.getResources()
							.getString(R.string.key_trash))) {
						Utils.getresponseSharedPref().setMailBoxTrash(mboxName);
						logger.d("The trash name is : " + mboxName);
					}
				}

				Log.d(TAG,
						"ImapInterface: Allocate Init: before fetchDefaultGreeting");

				// Cellular-only provisioning settings
				
				String prefName=SharePreferencesProperiesAccessor
						.getString("ResponseSharedPref.PREF");
				
				// Both provisioning flags come from the preference file named by the
				// "ResponseSharedPref.PREF" property and default to false when absent.
				SharedPreferences sharedPref = ApplicationContextProvider
						.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
				boolean cellularOnlyStatus=sharedPref.getBoolean("CellularOnly", false);	
				Log.i(TAG, "cellularOnlyStatus"+cellularOnlyStatus);
				boolean forceToCellularData = sharedPref.getBoolean(
						"ForceToCellularDataConnect", false);
				Log.i(TAG, "forceToCellularData"+forceToCellularData);

				GenericConnectivityManager genericConnectivitymanager = GenericConnectivityManager
						.getInstance();

				// Download rules: without CellularOnly, any connection is enough. With
				// CellularOnly on Android 6.0+ and ForceToCellularDataConnect, the device must be
				// connected and either on mobile data or have cellularNetworkbinded set. With
				// CellularOnly but no force flag, or below Android 6.0, mobile data must be
				// connected. Every refusal posts the no-cellular toast instead.
				if (!cellularOnlyStatus){ 
					// Not restricted to cellular, so any network connection
					// is enough.
					
					if(genericConnectivitymanager.isConnected()){
						greetingDownload=fetchDefaultGreetingAccordingToStatus();
						
					}
					else{
						Log.i(TAG, "There is no internet connection");
					}
					
				}
				else{
					// Cellular only: on Android 6.0 and above the user may be
					// forced to use cellular data instead of Wi-Fi.
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						
						// The force flag is consulted only on Android 6.0 and above; older devices
						// go to the plain mobile-data check.
						if(forceToCellularData){
							//force user to connect to cellular in any case
							
							if(genericConnectivitymanager.isConnected()){
								// Connected, but possibly not over cellular
								if(!genericConnectivitymanager.isMobileDataConnected()){
									Log.i(TAG, "Connectivity status"+GenericConnectivityManager.cellularNetworkbinded);
									// When the device is connected but not over mobile data, this
									// static flag from GenericConnectivityManager decides whether
									// the download may go ahead.
									if(GenericConnectivityManager.cellularNetworkbinded){
										Log.i(TAG, "Celular data connected");
										greetingDownload=fetchDefaultGreetingAccordingToStatus();
									}
									else{
										Log.i(TAG, "Celular data not:connected");
										// The toast is posted to the main looper because Toast
										// needs a Looper thread, and it is shown after a 1000 ms
										// delay.
										Handler handler = new Handler(Looper.getMainLooper());
									
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												Toast.makeText(ApplicationContextProvider
														.getContext(),ApplicationContextProvider
																.getContext()
																.getResources()
																.getString(R.string.no_cellular_data_connection) , Toast.LENGTH_SHORT).show();
											}

										},1000L);
								
									}
								}
								else{
									greetingDownload=fetchDefaultGreetingAccordingToStatus();
								}
								
							}
							else{
							
								Handler handler = new Handler(Looper.getMainLooper());
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ApplicationContextProvider
												.getContext(),ApplicationContextProvider
														.getContext()
														.getResources()
														.getString(R.string.no_cellular_data_connection) , Toast.LENGTH_SHORT).show();
									}

								},1000L);
	
							}
						}
						else{
							//Decide based on his/her internet connectivity, if its cellular data allow or else
							//ask him/her to connect to cellular data
							
							if(genericConnectivitymanager.isMobileDataConnected())
								greetingDownload=fetchDefaultGreetingAccordingToStatus();

							else{

								Handler handler = new Handler(Looper.getMainLooper());
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ApplicationContextProvider
												.getContext(),ApplicationContextProvider
														.getContext()
														.getResources()
														.getString(R.string.no_cellular_data_connection) , Toast.LENGTH_SHORT).show();
									}

								},1000L);
								
							}
						}
								
					} else {
						

						if(genericConnectivitymanager.isMobileDataConnected())
							greetingDownload=fetchDefaultGreetingAccordingToStatus();

						else{

								Handler handler = new Handler(Looper.getMainLooper());
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ApplicationContextProvider.getContext(),
												ApplicationContextProvider
														.getContext()
														.getResources()
														.getString(R.string.no_cellular_data_connection),
												Toast.LENGTH_SHORT).show();
									}

								}, 1000L);
							
						}
					
					}
				}
				// The extra carries the login_success resource id as an int, whereas the failure
				// broadcasts carry message text.
				if(greetingDownload){
					Intent infintent = new Intent();
					infintent.setAction(Utils.intentLoginDone);
					infintent.putExtra("SUCCESS_MESSAGE",R.string.login_success);
					ApplicationContextProvider.getContext().sendBroadcast(infintent);
				}
			}

		} catch (MessagingException me) {
			// Store-level MessagingExceptions, such as a failed namespace listing, become a
			// login-failed broadcast with imap_connection_err; any other exception is only
			// printed.
			sendAuthenticateBroadcastMsg(mContext.getResources().getString(
					R.string.imap_connection_err));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to fetch the default greeting depending on the provisioning status
	 * 
	 * @return true if default greetings is fetched successfully
	 */
	private boolean fetchDefaultGreetingAccordingToStatus() {

		// Starts true, so a provisioning status other than SUBSCRIBER_NEW or
		// SUBSCRIBER_PROVISIONED, or a reset setting of NONE, returns true without fetching
		// anything, and allocateInit still reports login done.
		boolean status = true;
		try {

			if (mResponseSharedPref == null)
				mResponseSharedPref = new ResponseSharedPref();

			String flag = mResponseSharedPref.getProvisioningStatus();
			Log.i(TAG, "flag getProvisioningStatus :" + flag);
			// A null provisioning status or reset setting throws here, and the catch below turns
			// that into false.
			if ((flag.equalsIgnoreCase("SUBSCRIBER_NEW") || flag
					.equalsIgnoreCase("SUBSCRIBER_PROVISIONED"))
					&& !mResponseSharedPref.getResetGreetingOnActivation()
							.equalsIgnoreCase("NONE"))
				status = fetchDefaultGreetingsIfAny();
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}

		return status;
	}

	/**
	 * Method to create the header of the greetings mail such as
	 * greeing-type,content-transfer-encoding and MIME-version ,depending on
	 * greetingType
	 * 
	 * @param message
	 * @param greetingType
	 */
	private void createMessageHeaders(Message message, String greetingType) {

		try {

			// Only an exact match with the greetings_message string yields that header; any other
			// value, including null, gets the voice-signature header.
			if (mContext.getString(R.string.greetings_message).equals(
					greetingType)) {
				message.addHeader(ApplicationContextProvider.getContext()
						.getString(R.string.greeting_type),
						ApplicationContextProvider.getContext().getString(
								R.string.greetings_message));
			} else {
				logger.d("Creating voice sign header");
				message.addHeader(ApplicationContextProvider.getContext()
						.getString(R.string.greeting_type),
						ApplicationContextProvider.getContext().getString(
								R.string.voice_sign_message));
			}
			// These are top-level headers; appendNewMessage adds the multipart Content-Type
			// afterwards.
			message.addHeader("MIME-Version", "1.0");
			message.addHeader("Content-Transfer-Encoding", "base64");
		} catch (Exception e) {
			e.printStackTrace();
			// A header failure is reported but not rethrown, so appendNewMessage carries on and
			// may still append the message.
			sendAppendBroadcastMsg(mContext.getResources().getString(
					R.string.headercreation_failed));
		}

	}

	/**
	 * Method to wrap the content of an audio file into a message body that is
	 * written base64 encoded
	 * 
	 * @param file
	 * @return attachment body
	 */
	private Body createAudioAttachmentFromFile(File file) {

		// The whole file is read into memory once. writeTo emits it Base64-encoded for
		// transmission, while getInputStream returns the raw bytes.
		final byte[] byteDataOfFile = convertFileToByteArray(file);
		Body audioAttachment = new Body() {

			public void writeTo(OutputStream out) throws IOException {
				// Base64.CRLF makes the encoder break lines with CRLF, as MIME bodies expect.
				out.write(Base64.encode(byteDataOfFile, Base64.CRLF));
			}

			public InputStream getInputStream() throws MessagingException {
				return new ByteArrayInputStream(byteDataOfFile);
			}
		};
		return audioAttachment;
	}

	/**
	 * Copies the file in 8 KiB chunks into a byte array; on failure it sends an append-failed
	 * broadcast and returns null.
	 */
	private byte[] convertFileToByteArray(File file) {

		byte[] retval = null;
		try {
			InputStream inputStream = new FileInputStream(file);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8 * 1024];
			int n;
			while ((n = inputStream.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			retval = bos.toByteArray();
			bos.close();
			inputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			sendAppendBroadcastMsg(mContext.getResources().getString(
					R.string.imap_command_failed_new));
		}

		return retval;
	}

	/**
	 * Method to append the new greeting message to the server
	 * 
	 * @param mailboxName
	 * @param attchmentfilename
	 * @param greetingType
	 * @return
	 */
	public boolean appendNewMessage(String mailboxName, File attchmentfilename,
			String greetingType) {

		// Stays true unless the main try below throws; a failed success broadcast does not change
		// it.
		boolean retval = true;

		try {
			Log.d(TAG, "Calling SELECT  " + mailboxName + "command ");

			Folder folder = getStore().getFolder(mailboxName);

			Log.d(TAG, "Calling OPEN  " + mailboxName + "command ");

			folder.open(OpenMode.READ_WRITE, null);

			Message msg = folder.createMessage("");

			createMessageHeaders(msg, greetingType);
			logger.d("The file name which is getting appended is : "
					+ attchmentfilename.getName().toString());

			String fileName = attchmentfilename.getName().toString();

			Body audio_body = createAudioAttachmentFromFile(attchmentfilename);

			// For a file named greet.amr the part type becomes "audio/amr; name=greet.amr".
			MimeBodyPart audioEncPart = new MimeBodyPart(audio_body,
					"audio/amr; " + "name=" + fileName);
			audioEncPart.addHeader("Content-Transfer-Encoding", "base64");
			MimeMultipart mp = new MimeMultipart();
			mp.addBodyPart(audioEncPart);

			String boundary = mp.generateBoundary();
			// The generated boundary goes into the message's Content-Type header, giving
			// "multipart/mixed;boundary=" followed by that value.
			String type = "multipart/mixed;" + "boundary=" + boundary;
			msg.addHeader("Content-Type", type);
			msg.setBody(mp);
			// Existing greetings of the same type are flagged and expunged before the append, so
			// the new message is not caught by that cleanup. Uploading a voice signature also
			// removes the normal greetings. Both clean-ups reopen the greetings folder through
			// fetchMessagesPEEK.
			clearGreetingsOfType(greetingType);
			if(greetingType.equals(ApplicationContextProvider
						.getContext().getString(R.string.voice_sign_message))){
				logger.d("need to remove the active NG on server first before uploading VS");
				clearGreetingsOfType(ApplicationContextProvider.getContext()
						.getString(R.string.greetings_message));
			}

			// The message is stored with CNS_Greeting_On, the flag isActiveFlagON later checks to
			// treat a greeting as active.
			Flag f_o = Flag.CNS_Greeting_On;
			Flag f[] = { f_o };
			folder.appendMessageWithFlags(new Message[] { msg }, f);

			// Kept in its own try so that a failed success broadcast reports append-failed but
			// leaves the return value true.
			try {
				Intent infintent = new Intent();
				infintent.setAction(Utils.intentAppendDone);
				infintent.putExtra("SUCCESS_MESSAGE", "success");
				mContext.sendBroadcast(infintent);
			} catch (Exception e) {
				e.printStackTrace();
				sendAppendBroadcastMsg(mContext.getResources().getString(
						R.string.append_failed));
			}

		} catch (Exception e) {
			// Any failure while building, clearing or appending returns false and sends
			// append-failed.
			e.printStackTrace();
			retval = false;
			sendAppendBroadcastMsg(mContext.getResources().getString(
					R.string.append_failed));
		}

		return retval;
	}

	/**
	 * Method to fetch all attachments
	 * 
	 * @param uid
	 * @param mailBox
	 * @param filepath
	 * @return
	 */
	public HashMap<String, String> fetchAttachments(String uid, String mailBox,
			String filepath) {

		logger.d("In function IMAPINTERFACE fetchAttachment");

		// Possible keys are VOICEMAILURGENCY, VOICEMAIL_SENSITIVITY, voiceMailPath,
		// voiceMailDuration and textcontent; the capacity is only a sizing hint. On failure the
		// map holds whatever was collected before the exception.
		HashMap<String, String> hashmap = new HashMap<String, String>(4);

		try {

			Log.d(TAG, "Calling SELECT  " + mailBox + " command ");

			Folder folder = getStore().getFolder(mailBox);

			Log.d(TAG, "Calling OPEN  " + mailBox + "command ");

			folder.open(OpenMode.READ_WRITE, null);

			// getBody reopens the folder and returns null on failure; the header read below then
			// throws into the catch, so the result is an empty map.
			Message message = getBody(uid, mailBox);

			String[] voicemailurgency_headers = message.getHeader("Importance");

			if (null != voicemailurgency_headers) {
				// With several Importance values, each put replaces the previous one, so the last
				// value is kept.
				for (int i = 0; i < voicemailurgency_headers.length; i++) {
					String voicemailurgency = voicemailurgency_headers[i];
					logger.d("The Importance is  : "
							+ voicemailurgency_headers[i]);
					hashmap.put("VOICEMAILURGENCY", voicemailurgency);
				}
			} else {
				logger.d("The header of body is null");
			}

			String[] voicemail_sensitivity_headers = message
					.getHeader("Sensitivity");
			if (null != voicemail_sensitivity_headers) {
				for (int i = 0; i < voicemail_sensitivity_headers.length; i++) {
					String voicemail_sensitivity = voicemail_sensitivity_headers[i];
					logger.d("The Sensitivity is  : "
							+ voicemail_sensitivity_headers[i]);
					hashmap.put("VOICEMAIL_SENSITIVITY", voicemail_sensitivity);
				}
			} else {
				logger.d("The Sensitivity header of body is null");
			}

			// A body that isn't multipart throws ClassCastException into the catch; the urgency
			// and sensitivity already stored are still returned.
			Multipart mb = (Multipart) message.getBody();

			Log.d(TAG, "Num body parts: " + mb.getCount());

			for (int loop = 0; loop < mb.getCount(); loop++) {
				logger.d("The multipart content type is : "
						+ mb.getContentType());
				BodyPart bp = mb.getBodyPart(loop);
				String mime = bp.getMimeType().toLowerCase();
				logger.d("bodyPart mime type: " + mime);

				// Every audio part is written to the same filepath, so a later audio part
				// overwrites both the file and the stored path and duration.
				if ((mime.startsWith("audio/"))) {
					logger.d("Contains proper audio file");
					HashMap<String, String> audioHash = fetchAudio(bp, filepath);
					if (audioHash.size() > 0) {
						hashmap.put("voiceMailPath",
								audioHash.get("voiceMailPath"));
						hashmap.put("voiceMailDuration",
								audioHash.get("voiceMailDuration"));
					}
				}

				if ((mime.startsWith("text/plain"))) {
					logger.d("Contains the text part, will fetch text now");
					String text_content = fetchText(bp);

					// Null or empty text adds no key; a later text part replaces an earlier one.
					if (null != text_content && !text_content.isEmpty())
						hashmap.put("textcontent", text_content);
				}

			}

		} catch (Exception e) {
			sendAppendBroadcastMsg(mContext.getResources().getString(
					R.string.fetch_failed));
			e.printStackTrace();

		}

		return hashmap;
	}

	/**
	 * Method to fetch on audio attachment depending on the body part.
	 * 
	 * @param bp
	 * @param downLoadPath
	 * @return
	 */
	private HashMap<String, String> fetchAudio(BodyPart bp, String downLoadPath) {
		// Content-Duration takes precedence, and X-AppleVM-Duration is read only when the first
		// header is absent. With neither header, voiceMailDuration is stored as null, so the key
		// is still present.
		HashMap<String, String> hashmap = new HashMap<String, String>(2);

		try {
			String duration = null;
			String headers[] = bp.getHeader("Content-Duration");

			if (headers == null) {
				headers = bp.getHeader("X-AppleVM-Duration");
			}
			if (null != headers) {
				for (int i = 0; i < headers.length; i++) {
					duration = headers[i];
					logger.d("The duration is : " + headers[i]);
					hashmap.put("voiceMailDuration", duration);
				}
			} else {
				logger.d("The header of body is null");
				hashmap.put("voiceMailDuration", null);

			}

			InputStream inputStream = bp.getBody().getInputStream();

			// A stream reporting 0 available bytes writes no file and leaves voiceMailPath out of
			// the map.
			if (inputStream.available() > 0) {

				// The buffer is sized by available(), and the loop reads until end of stream, so a
				// body larger than that is still copied in chunks of this size.
				byte[] buffer = new byte[inputStream.available()];

				File filename = new File(downLoadPath);

				// Opening the stream this way replaces any existing file at downLoadPath.
				FileOutputStream fOut = new FileOutputStream(filename);

				int n;
				while ((n = inputStream.read(buffer)) != -1) {
					fOut.write(buffer, 0, n);
				}

				logger.d("The file saved is : " + downLoadPath);

				inputStream.close();
				fOut.close();

				String filepath = downLoadPath;

				logger.d("The filepath is : " + filepath);

				hashmap.put("voiceMailPath", filepath);

			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.d("Exception in fetching greeting audio : " + e.getMessage());
		}

		return hashmap;
	}

	/**
	 * Method to fetch all the text content within a mail by converting the
	 * content into string
	 * 
	 * @param bp
	 * @return text content
	 */
	public String fetchText(BodyPart bp) {

		// Returns null when the stream reports nothing available or when reading fails; exceptions
		// are only printed.
		String textContent = null;
		try {

			InputStream ins = bp.getBody().getInputStream();

			logger.d("The input Stream availability is : " + ins.available());

			if (ins.available() != 0) {

				StringWriter writer = new StringWriter();
				// A null encoding makes Commons IO decode with the platform default charset.
				IOUtils.copy(ins, writer, (String) null);
				textContent = writer.toString();
				ins.close();
				writer.close();

				logger.d("The text in the mail is : " + textContent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return textContent;
	}

	/**
	 * modify flag: Flag = DELETED and Flag = UNHEARD
	 * 
	 * @param mailBox
	 * @param uid
	 * @param flag
	 * @param value
	 * @param message_id
	 * @return
	 */
	public boolean modifyFlag(String mailBox, String uid, Flag flag,
			Boolean value,String message_id) {

		// DELETED returns the result of modifyDeletedFLag and UNHEARD the result of
		// modidfyUnheardFlag; any other flag returns false. message_id is only used on the DELETED
		// path. Example: flag UNHEARD with a failed update makes response take delFlagRes, which
		// is still false.
		boolean response = false;
		boolean delFlagRes=false;
		try {

			// Modify deleted flag
			if (flag.equals(Flag.DELETED)) {
				if (modifyDeletedFLag(mailBox, uid, value,message_id))
					delFlagRes = true;
				else
					delFlagRes = false;
			}

			// Modify Unheard flag
			if (flag.equals(Flag.UNHEARD) && modidfyUnheardFlag(mailBox, uid, value))
				response = true;
			else
				response = delFlagRes;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (response == true)
				logger.d("Modify flag Succeded");
			else
				logger.d("Modify Flag failed");

		}

		return response;
	}

	/**
	 * Method to modift the deleted flag ,depending on mail boxes.
	 * 
	 * @param mailBox
	 * @param uid
	 * @param modify
	 * @param message_id
	 * @return
	 */
	private boolean modifyDeletedFLag(String mailBox, String uid,
			boolean modify,String message_id) {
		// Returns true when no message exists for the UID, so a missing message counts as success.
		// For the inbox, the message is copied to the trash folder first and then only flagged
		// DELETED, with no expunge. The copy gets a new UID on the server, so the trash table row
		// is found by Message-ID and given that new UID. Any exception triggers one retry from the
		// start. The retry skips a copy already made and redoes the trash-table update.
		boolean response = true;
		boolean copiedToTrash = false;
		try {

			Folder mfolder = getFolder(mailBox);

			mfolder.open(OpenMode.READ_WRITE, null);
			Message delMessage = mfolder.getMessage(uid);

			if (null != delMessage) {
				// Inbox messages are copied to the trash folder before being
				// flagged as deleted
				if (Utils.getresponseSharedPref().getMailBoxInbox()
						.equals(mailBox)) {
					Folder dstFolder = getFolder(Utils.getresponseSharedPref()
							.getMailBoxTrash());
					mfolder.copyMessages(new Message[] { delMessage },
							dstFolder, null);
					
					copiedToTrash = true;
					updateTrashUid(uid, message_id);
				}
				

				// Passing false clears DELETED instead. Outside the inbox, this flag change is the
				// only step taken.
				delMessage.setFlag(Flag.DELETED, modify);

			}

			else {
				logger.d("The message for this UID doesnot exist for UID : "
						+ uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The retry starts over with a new Folder and Message looked up by mailbox name and
			// UID.
			logger.d("deletion failed.Retrying to delete Inbox message in imap server.");
			try {

				Folder mfolder = getFolder(mailBox);

				mfolder.open(OpenMode.READ_WRITE, null);
				Message delMessage = mfolder.getMessage(uid);

				if (null != delMessage) {
					// Inbox messages are copied to the trash folder before
					// being flagged as deleted
					if (Utils.getresponseSharedPref().getMailBoxInbox()
							.equals(mailBox)) {
						if (!copiedToTrash) {
							Folder dstFolder = getFolder(Utils
									.getresponseSharedPref().getMailBoxTrash());
							mfolder.copyMessages(new Message[] { delMessage },
									dstFolder, null);
						}
						updateTrashUid(uid, message_id);
					}

					delMessage.setFlag(Flag.DELETED, modify);

				}

				else {
					logger.d("The message for this UID doesnot exist for UID : "
							+ uid);
				}
			} catch (Exception e1) {
				logger.d("deletion failed again.");
				e1.printStackTrace();
				response = false;
			}

		}
		return response;
	}

	/** Gives the trash row of message_id the new UID that its copy got in the trash folder. */
	private void updateTrashUid(String uid, String message_id) throws MessagingException {
		// Trash is listed through the ImapInterface cached by a new NewLocalDbCreator, not through
		// this instance, and that listing also syncs flags to the database. Every trash message
		// whose Message-ID equals message_id writes its UID to the trash table, so with duplicates
		// the last match wins. A null message_id matches nothing.
		NewLocalDbCreator localCreatorObj=new NewLocalDbCreator();
		Message messagesNew[] = localCreatorObj
				.getCachedImapInterface().fetchMessagesPEEK(
						Utils.getresponseSharedPref()
								.getMailBoxTrash());
		if (messagesNew != null && messagesNew.length > 0) {
			
			for (int loop = 0; loop < messagesNew.length; loop++) {
				if(message_id != null && message_id.equals(messagesNew[loop].getMessageId())){
					//update new uid in trash table by finding record by using messageID .
					//now a new UID is assigned by imap server to same message.
					TrashTableHandler trashTableHandlerObj=new TrashTableHandler(mContext);
					logger.d("old uid :- "+uid+" new UID:- "+messagesNew[loop].getUid()+" for messageID :- "+messagesNew[loop].getMessageId());
					
					trashTableHandlerObj.updateNewUid(messagesNew[loop].getMessageId(),messagesNew[loop].getUid());
				}
			}
		}
	}

	/**
	 * Method to modify the unheard flag
	 * 
	 * @param mailBox
	 * @param uid
	 * @param modify
	 * @return
	 */
	private boolean modidfyUnheardFlag(String mailBox, String uid,
			boolean modify) {
		logger.d("modidfyUnheardFlag.folder: " + mailBox, 0, false);
		// A missing message still returns true; only an exception gives false. true sets UNHEARD
		// and clears SEEN, and false does the reverse, with the flag being cleared set before the
		// one being turned on.
		boolean response = true;
		try {
			Folder mfolder = getFolder(mailBox);
			mfolder.open(OpenMode.READ_WRITE, null);
			Message unhearMesgae = mfolder.getMessage(uid);
			if (null != unhearMesgae) {
				if (modify) {
					unhearMesgae.setFlag(Flag.SEEN, false);
					unhearMesgae.setFlag(Flag.UNHEARD, true);
				} else {
					unhearMesgae.setFlag(Flag.UNHEARD, false);
					unhearMesgae.setFlag(Flag.SEEN, true);
				}
				// Because of this reset, the log line below prints null whenever the message was
				// found.
				unhearMesgae = null;
			} else {
				logger.d("The message for this UID doesnot exist for UID : "
						+ uid);
			}
			logger.d("modidfyUnheardFlag: " + unhearMesgae);
		} catch (Exception e) {
			e.printStackTrace();
			response = false;
		}
		return response;
	}

	/**
	 * Method to get the folder object
	 * 
	 * @param mailBox
	 * @return
	 */
	private Folder getFolder(String mailBox) {
		// Returns null when the store or folder lookup throws, so callers meet an exception at
		// their next call on the folder.
		Folder mFolder = null;
		try {
			mFolder = getStore().getFolder(mailBox);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mFolder;
	}

	/**
	 * Method to get the body of the mail.
	 * 
	 * @param uid
	 * @param mailBox
	 * @return
	 */
	private Message getBody(String uid, String mailBox) {

		// Opens the mailbox, finds the message by UID and fetches its full body with FetchProfile
		// BODY. On failure it sends fetch_failed and returns null.
		Message message = null;
		try {

			Log.d(TAG, "Calling SELECT  " + mailBox + " command ");

			Folder folder = getStore().getFolder(mailBox);

			Log.d(TAG, "Calling OPEN  " + mailBox + "command ");

			folder.open(OpenMode.READ_WRITE, null);

			Email.setTempDirectory(mContext);
			message = folder.getMessage(uid);

			FetchProfile fpBody = new FetchProfile();
			fpBody.add(FetchProfile.Item.BODY);
			folder.fetch(new Message[] { message }, fpBody, null);

		} catch (Exception e) {
			sendAppendBroadcastMsg(mContext.getResources().getString(
					R.string.fetch_failed));
			e.printStackTrace();
			message = null;
		}
		return message;
	}

	/**
	 * Like getBody, but it first lists every message only to log the count and fetches BODY_SANE
	 * instead of BODY. Only MessagingException is caught here; other exceptions reach the caller.
	 */
	public Message getBodySane(String uid, String mailBox) {

		Message message = null;
		try {

			Log.d(TAG, "Calling SELECT  " + mailBox + " command ");

			Folder folder = getStore().getFolder(mailBox);

			Log.d(TAG, "Calling OPEN  " + mailBox + "command ");

			folder.open(OpenMode.READ_WRITE, null);

			Message mArrayMsg[] = folder.getMessages(null);
			logger.d("The number of messages is : " + mArrayMsg.length);

			Email.setTempDirectory(mContext);
			message = folder.getMessage(uid);

			FetchProfile fpBodySane = new FetchProfile();
			fpBodySane.add(FetchProfile.Item.BODY_SANE);

			folder.fetch(new Message[] { message }, fpBodySane, null);

		} catch (MessagingException me) {
			sendAppendBroadcastMsg(mContext.getResources().getString(
					R.string.fetch_failed));
			me.printStackTrace();
			message = null;
		}
		return message;
	}

	/**
	 * Method to permanently delete the mail from trash
	 *
	 * @param mailBox
	 * @param uid
	 * @return
	 */
	public boolean permanentDelete(String mailBox, String uid) {

		// Stays false when the UID is not found, unlike modifyDeletedFLag, which treats a missing
		// message as success.
		boolean isDeleted = false;

		try {

			Folder folder = getStore().getFolder(mailBox);

			Log.d(TAG, "Calling OPEN  " + mailBox + "command ");

			folder.open(OpenMode.READ_WRITE, null);

			Message message = folder.getMessage(uid);

			if (null != message) {

				message.setFlag(Flag.DELETED, true);

				// Only this one message goes to UIDexpunge, whereas clearMailbox calls expunge on
				// the whole folder.
				List<Message> uidDeleteList = new ArrayList<Message>();
				uidDeleteList.add(message);
				folder.UIDexpunge(uidDeleteList, null);

				isDeleted = true;
			} else
				logger.d("The message for this UID doesnot exist");

		} catch (Exception e) {
			e.printStackTrace();
			// One retry with a fresh folder lookup; a second failure is logged, and the method
			// returns false.
			logger.d("deletion failed.Retrying to delete Trash message in imap server.");
			try {
				Folder folder = getStore().getFolder(mailBox);

				Log.d(TAG, "Calling OPEN  " + mailBox + "command ");

				folder.open(OpenMode.READ_WRITE, null);

				Message message = folder.getMessage(uid);

				if (null != message) {

					message.setFlag(Flag.DELETED, true);

					List<Message> uidDeleteList = new ArrayList<Message>();
					uidDeleteList.add(message);
					folder.UIDexpunge(uidDeleteList, null);

					isDeleted = true;
				} else
					logger.d("The message for this UID doesnot exist");

			} catch (Exception e1) {
				logger.d("deletion failed again.");
				e1.printStackTrace();
			}
		} finally {
			if (isDeleted == true)
				logger.d("Permanent Delete Succeded");
			else
				logger.d("Permanent Delete failed");

		}

		return isDeleted;
	}

	/**
	 * Flags every message in the mailbox DELETED and expunges. Errors are only printed, and the
	 * caller gets no result.
	 */
	public void clearMailbox(String mailBox) {

		try {

			Folder folder = getStore().getFolder(mailBox);

			Log.d(TAG, "Calling OPEN  " + mailBox + "command ");

			folder.open(OpenMode.READ_WRITE, null);

			Message mArrayMsg[] = folder.getMessages(null);

			for (int loop = 0; loop < mArrayMsg.length; loop++) {
				mArrayMsg[loop].setFlag(Flag.DELETED, true);
			}

			folder.expunge();
		} catch (Exception me) {
			me.printStackTrace();
		}

	}

	/**
	 * Method to check for the type of greetings and delete existing greetings
	 * of the same greeting
	 * 
	 * @param greetingType
	 */
	private void clearGreetingsOfType(String greetingType) {
		// Each greeting's type is found through isGreetingType, which fetches that message again
		// from the server. With a null greetingType nothing new is flagged, yet the expunge still
		// runs and removes whatever already carries DELETED.
		try {
			String greetingsMailBox = Utils.getresponseSharedPref()
					.getMailBoxGreetings();
			Message greetingmessageArray[] = fetchMessagesPEEK(greetingsMailBox);
			if (greetingmessageArray != null) {
				for (int loop = 0; loop < greetingmessageArray.length; loop++) {
					String tempGreetingType = isGreetingType(greetingmessageArray[loop]);
					if (greetingType != null) {
						if (greetingType.equals(tempGreetingType))
							greetingmessageArray[loop].setFlag(Flag.DELETED,
									true);
						else
							logger.d("Could not find greeting of type - "
									+ greetingType);
					}
				}
			}
			Folder greetingFolder = getStore().getFolder(greetingsMailBox);
			greetingFolder.expunge();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method to fetch the messages depending on the mail box passed.
	 * 
	 * @param mailBox
	 * @return Array of messages
	 */
	public Message[] fetchMessagesPEEK(String mailBox) {

		logger.d("fetchMessagesPEEK", 0, true);

		// Only ENVELOPE and FLAGS are fetched; under IMAP, fetching these does not set Seen the
		// way fetching a full body can.
		Message[] mArrayMsg = null;

		try {

			Folder folder = getStore().getFolder(mailBox);
			logger.d("Calling OPEN  " + mailBox, 1);

			folder.open(OpenMode.READ_WRITE, null);

			Email.setTempDirectory(mContext);

			mArrayMsg = folder.getMessages(null);
			logger.d("The number of messages is : " + mArrayMsg.length, 1);

			FetchProfile fp = new FetchProfile();
			fp.add(FetchProfile.Item.ENVELOPE);
			fp.add(FetchProfile.Item.FLAGS);

			folder.fetch(mArrayMsg, fp, null);
		} catch (Exception e) {
			sendAppendBroadcastMsg(mContext.getResources().getString(
					R.string.operation_failed));
			e.printStackTrace();
			// A listing or fetch failure returns null after an operation_failed broadcast, and no
			// flags are synced.
			return null;
		}

		try {
			// Flags are synced to the local database one message at a time. A failure partway
			// still returns the full array, but later messages stay unsynced.
			NewLocalDbCreator localObj = new NewLocalDbCreator();

			for (int loop = 0; loop < mArrayMsg.length; loop++) {

				Message currentmessage = mArrayMsg[loop];
				logger.d("current message: " + currentmessage, 2);

				localObj.syncFlagsToDB(mailBox, currentmessage);
			}
		} catch (Exception e) {
			sendAppendBroadcastMsg(mContext.getResources().getString(
					R.string.operation_failed));
			e.printStackTrace();
		}
		return mArrayMsg;
	}

	/**
	 * Method to fetch the default greetings
	 * 
	 * @return
	 */
	public boolean fetchDefaultGreetingsIfAny() {

		// For each greeting carrying CNS_Greeting_On with a recognised type, downloads its audio
		// and saves it locally as the active greeting. A null listing returns true. If an
		// exception escapes the loop, the result is whether any greeting had already been saved.
		boolean retval = true;
		boolean greetingFound = false;

		try {
			Message greetingmessageArray[] = fetchMessagesPEEK(Utils
					.getresponseSharedPref().getMailBoxGreetings());
			if (greetingmessageArray == null) {
				return retval;
			} else {

				for (int loop = 0; loop < greetingmessageArray.length; loop++) {

					if (isActiveFlagON(greetingmessageArray[loop])) {

						String greetingType = isGreetingType(greetingmessageArray[loop]);

						if (greetingType != null) {
							// The download path is generated from the greetings mailbox name.
							String absolutePath = Utils
									.generateAudioAbsolutePath(Utils
											.getresponseSharedPref()
											.getMailBoxGreetings());

							HashMap<String, String> fetchedAttachmentHashMap = fetchAttachments(
									greetingmessageArray[loop].getUid(), Utils
											.getresponseSharedPref()
											.getMailBoxGreetings(),
									absolutePath);

							String actualPath = null;
							String actualDuration = null;

							if (fetchedAttachmentHashMap.size() > 0) {
								if (fetchedAttachmentHashMap
										.containsKey("voiceMailPath"))
									actualPath = fetchedAttachmentHashMap
											.get("voiceMailPath");
								if (fetchedAttachmentHashMap
										.containsKey("voiceMailDuration"))
									actualDuration = fetchedAttachmentHashMap
											.get("voiceMailDuration");

								if (actualPath != null) {

									Greeting tempobj = CommonDialog
											.createGreetingObject(actualPath,
													greetingType);
									// Only greetings whose audio was written to a path are saved,
									// and they are saved with active status set to true.
									if (tempobj != null) {
										tempobj.setGreetingActiveStatus(true);
										LocalDbCreator local = new LocalDbCreator(
												null);
										local.saveRecordedGreeting(tempobj);
										greetingFound = true;
									}
								}
							}
						}
					}
				}

				retval = true;
			}
		} catch (Exception e) {
			retval = greetingFound;
			sendAppendBroadcastMsg(mContext.getResources().getString(
					R.string.fetch_failed));
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * Deletes the existing voice sign message on the server.
	 * 
	 * @return true if successful
	 */
	public boolean deleteExistingVoiceSignature() {

		// Lists greetings without fetching, lets isGreetingType fetch each one, and flags the
		// voice signatures DELETED. The folder-wide expunge also removes other messages already
		// flagged DELETED. Returns true when no exception occurs, even if nothing matched.
		boolean retval = false;

		try {

			String greetingsMailBox = Utils.getresponseSharedPref()
					.getMailBoxGreetings();

			Folder folder = getStore().getFolder(greetingsMailBox);

			Log.d(TAG, "Calling OPEN  " + greetingsMailBox + "command ");

			folder.open(OpenMode.READ_WRITE, null);

			Message greetingmessageArray[] = folder.getMessages(null);

			logger.d("The number of mails in greeting folder is : "
					+ greetingmessageArray.length);

			List<Message> uidDeleteList = new ArrayList<Message>();

			for (int loop = 0; loop < greetingmessageArray.length; loop++) {

				String greetingType = isGreetingType(greetingmessageArray[loop]);

				if (greetingType != null
						&& greetingType.equals(ApplicationContextProvider
								.getContext().getString(
										R.string.voice_sign_message))) {
					greetingmessageArray[loop].setFlag(Flag.DELETED, true);
					uidDeleteList.add(greetingmessageArray[loop]);
				}
			}

			folder.expunge();

			retval = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Deletes the existing normal greetings on the server.
	 * 
	 * @return true if successful
	 */
	public boolean deleteExistingGreetings() {

		// Same steps as deleteExistingVoiceSignature, but it matches the greetings_message type
		// instead.
		boolean retval = false;

		try {

			String greetingsMailBox = Utils.getresponseSharedPref()
					.getMailBoxGreetings();

			Folder folder = getStore().getFolder(greetingsMailBox);

			Log.d(TAG, "Calling OPEN  " + greetingsMailBox + "command ");

			folder.open(OpenMode.READ_WRITE, null);

			Message greetingmessageArray[] = folder.getMessages(null);

			logger.d("The number of mails in greeting folder is : "
					+ greetingmessageArray.length);

			List<Message> uidDeleteList = new ArrayList<Message>();

			for (int loop = 0; loop < greetingmessageArray.length; loop++) {

				String greetingType = isGreetingType(greetingmessageArray[loop]);

				if (greetingType != null
						&& greetingType.equals(ApplicationContextProvider
								.getContext().getString(
										R.string.greetings_message))) {
					greetingmessageArray[loop].setFlag(Flag.DELETED, true);
					uidDeleteList.add(greetingmessageArray[loop]);
				}
			}

			folder.expunge();

			retval = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Returns the greeting type as string to the caller
	 * 
	 * @param message
	 * @return greeting type.
	 */

	public String isGreetingType(Message message) {

		// The UID is always looked up in the greetings mailbox, whatever folder the message came
		// from. Only the first X-CNS-Greeting-Type value counts: "normal-greeting" maps to
		// greetings_message, "voice-signature" maps to voice_sign_message, and anything else or a
		// missing header gives null.
		String retval = null;
		String uid = message.getUid();
		String mailbox = Utils.getresponseSharedPref().getMailBoxGreetings();
		try {

			Message messege1 = getBodySane(uid, mailbox);

			if ((messege1 != null)
					&& (messege1.getHeader("X-CNS-Greeting-Type") != null)
					&& (messege1.getHeader("X-CNS-Greeting-Type").length > 0)) {
				Log.d(TAG,
						"Message type :"
								+ messege1.getHeader("X-CNS-Greeting-Type")[0]
										.toString());

				if ("normal-greeting".equals(messege1
						.getHeader("X-CNS-Greeting-Type")[0].toString())) {
					logger.d("in if case");
					retval = ApplicationContextProvider.getContext().getString(
							R.string.greetings_message);
				} else if ("voice-signature".equals(messege1
						.getHeader("X-CNS-Greeting-Type")[0].toString())) {
					logger.d("in else if case");
					retval = ApplicationContextProvider.getContext().getString(
							R.string.voice_sign_message);
				}

				else
					logger.d("in else case");

			}

		} catch (MessagingException me) {
			me.printStackTrace();
		}

		return retval;

	}

	/**
	 * Checks if the active flag is set to true.
	 * 
	 * @param message
	 * @return true if active flag is set
	 */

	public boolean isActiveFlagON(Message message) {

		// Scans the flags already present on the Message, such as those filled in by the FLAGS
		// fetch in fetchMessagesPEEK; no server call is made here.
		boolean retval = false;
		Flag flagarray[] = message.getFlags();

		for (int i = 0; i < message.getFlags().length; i++) {
			if (Flag.CNS_Greeting_On == flagarray[i]) {
				retval = true;
				break;
			}

		}

		return retval;
	}

	/**
	 * Returns the status of the call close_nut to the caller
	 * 
	 * @return connection status after performing close_nut
	 */

	public boolean call_close_nut() {

		// Returns true exactly when Xclose_nut on the store returns without an exception.
		boolean retval = false;

		try {
			getStore().Xclose_nut();
			retval = true;
		} catch (Exception me) {
			retval = false;
			me.printStackTrace();
		}
		return retval;
	}

	/**
	 * Sends a broadcast intimating the failure status
	 * 
	 * @param errMsg
	 */
	private void sendAuthenticateBroadcastMsg(String errMsg) {
		// Wrapped in try so a broadcast failure can't escape from the catch blocks that call this
		// method.
		try {
			Intent l_errIntent = new Intent();
			l_errIntent.putExtra("ERROR_MESSAGE", errMsg);
			l_errIntent.setAction(Utils.intenLoginFailed);
			mContext.sendBroadcast(l_errIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a broadcast intimating the failure status of append command
	 * 
	 * @param errMsg
	 */
	private void sendAppendBroadcastMsg(String errMsg) {
		// Not wrapped in try, so an exception here propagates out of the catch block that called
		// it.
		Intent l_errIntent = new Intent();
		l_errIntent.putExtra("ERROR_MESSAGE", errMsg);
		l_errIntent.setAction(Utils.intentAppendFailed);
		mContext.sendBroadcast(l_errIntent);
	}

	/**
	 * Method to fetch the first text/plain content of a mail
	 * 
	 * @param uid
	 * @param mailBox
	 * @return text content
	 */
	public String fetchTextContent(String uid, String mailBox) {

		logger.d("In function fetchTextContent");

		// Keeps the first non-null text/plain result. An empty first text part returns null from
		// fetchText and leaves the next text part to be tried; this differs from fetchAttachments,
		// which keeps the last text part.
		String textcontent = null;

		try {

			Log.d(TAG, "Calling SELECT  " + mailBox + " command ");

			Folder folder = getStore().getFolder(mailBox);

			Log.d(TAG, "Calling OPEN  " + mailBox + "command ");

			folder.open(OpenMode.READ_WRITE, null);

			// Lists every message only to log the count; the content itself comes from getBody.
			Message mArrayMsg[] = folder.getMessages(null);

			logger.d("The number of messages is : " + mArrayMsg.length);

			Message message = getBody(uid, mailBox);

			Multipart mb = (Multipart) message.getBody();

			Log.d(TAG, "Num body parts: " + mb.getCount());

			for (int loop = 0; loop < mb.getCount(); loop++) {
				logger.d("The multipart content type is : "
						+ mb.getContentType());
				BodyPart bp = mb.getBodyPart(loop);
				String mime = bp.getMimeType().toLowerCase();
				logger.d("bodyPart mime type: " + mime);

				if ((mime.startsWith("text/plain"))) {
					logger.d("Contains the text part, will fetch text now");

					if (null == textcontent)
						textcontent = fetchText(bp);
				}

			}
		} catch (Exception e) {
			sendAppendBroadcastMsg(mContext.getResources().getString(
					R.string.fetch_failed));
			e.printStackTrace();

		}

		return textcontent;
	}

}

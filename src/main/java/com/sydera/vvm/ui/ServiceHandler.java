/*
 * Starts IMAP background operations through ImapInterfaceService and follows their results with
 * broadcast receivers that each unregister themselves after handling one result. A start method
 * usually shows the progress dialog, registers the receiver for the matching result action, and
 * packs a service-selector ordinal plus serializable extras into an intent for
 * ImapInterfaceService.startAction. When the service broadcasts back, the receiver dismisses the
 * shared static dialog and shows a toast when the status extra is false. It then relays the result
 * or starts follow-up work, and unregisters. The five-argument constructor registers the download
 * and flag-update receivers ahead of time, so a download result is re-broadcast together with the
 * stored uid and folder state.
 */
package com.sydera.vvm.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.email.mail.Flag;
import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.database.GreetingsListAdapter;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.imap.ImapInterfaceService;
import com.sydera.vvm.sms.Utils;

import java.io.Serializable;

public class ServiceHandler {

	private static final GenericLogger logger = GenericLogger.getLogger(ServiceHandler.class);

	private Context mContext = null;
	/**
	 * Static, so every instance and every receiver shares one dialog; showProgreessdialog replaces
	 * it, and any receiver dismisses whichever dialog is current.
	 */
	public static ProgressDialog mProgressDialog = null;
	private String mFolderName = null;
	/**
	 * Static and overwritten by the private constructor and both delete methods, so the latest
	 * assignment from any instance is what startImapServiceForDownloadAttachment sends.
	 */
	private static Object mailBoxObject = null;

	public static final String BROADCAST_ACTION_FOR_SERVICE_HANDLER = "com.sydera.BROADCAST_ACTION_FOR_SERVICE_HANDLER";

	public static final String  DOWNLOAD_STATUS = "com.sydera.DOWNLOAD_STATUS";
	
	/**** Constants for flag update service */
	public static final String ATTACHED_SELECTED_MAILBOX_NAME = "com.movius.ATTACHED_SELECTED_MAILBOX_NAME";
	public static final String ATTACHED_FLAG = "com.movius.ATTACHED_FLAG";
	public static final String ATTACHED_FLAG_VALUE = "com.movius.ATTACHED_FLAG_VALUE";
	public static final String ATTACHED_ITEM_OBJECT = "com.movius.ATTACHED_ITEM_OBJECT";
	
	/**
	 * Extra keys on the relayed download broadcast; they carry the uid and FolderState given to
	 * the five-argument constructor.
	 */
	public static final String DOWNLOAD_STATUS_UID = "com.sydera.Uid";
	public static final String DOWNLOAD_STATUS_FOLDER = "com.sydera.folder";
	
	/**
	 * Stays null unless the five-argument constructor set it, and is then relayed as null.
	 */
	private String uid;
	private Utils.FolderState folderState = Utils.FolderState.NONE;
	
	/**
	 * BroadCastReceiver to get status from service after it finishes its
	 * operation on clicking on download button
	 */
	private BroadcastReceiver downloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.d("downloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer");

			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// Reads the status as a String and passes it on unchanged; an intent without extras
			// throws NullPointerException here.
			String status = intent.getExtras().getString(
					"com.sydera.TRANSACTION_STATUS");
			sendDownloadFinishBroadcastWithStatus(status);
			// Unregistering here means one instance relays only the first download result; another
			// download needs a newly built instance.
			mContext.unregisterReceiver(this);
		}
	};


	/**
	 * Registers no receiver and leaves mFolderName null; only the start methods that call a
	 * register method get their results handled on an instance built this way.
	 */
	public ServiceHandler(Context context) {
		mContext = context;
	}

	/**
	 * Reached only through the five-argument constructor; registers the download and flag-update
	 * receivers before any service call is made.
	 */
	private ServiceHandler(Context context, String folderName,
			Object mailBoxObject) {
		mContext = context;
		mFolderName = folderName;
		ServiceHandler.mailBoxObject = mailBoxObject;
		registerFordownloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer();
		registerForUpdateFlag();
	}

	public ServiceHandler(Context context, String folderName,
			Object mailBoxObject, String uid, Utils.FolderState folderState) {
		// Registration runs before uid and folderState are assigned, which works because the
		// receiver reads them only when a result arrives.
		this(context, folderName, mailBoxObject);
		this.uid = uid;
		this.folderState = folderState;
	}
	
	public final static String FLAG_UPDATE_CALLER_ACTIVITY_NAME = "UPDATE_CALLER_ACTIVITY_NAME";

	public final static String IS_DELETE_OPERATION = "com.movius.IS_DELETE_OPERATION";

	public final static String ATTACHED_TYPE = "com.movius.ATTACHED_TYPE";
	public final static String ATTACHED_MAILBOX = "com.movius.ATTACHED_INBOX";
	public final static String APPEND_TYPE = "com.movius.APPEND_TYPE";

	/**
	 * The download result is handled only if the five-argument constructor already registered the
	 * download receiver.
	 */
	public void startServiceToDownloadBody() {
		startImapServiceForDownloadAttachment();
	}

	/**
	 * The cast to Serializable throws ClassCastException when the object does not implement it;
	 * nothing is registered or started in that case because the dialog call comes first.
	 */
	public void startServiceToDeleteGreeting(Object mailBoxObject) {
		ServiceHandler.mailBoxObject = mailBoxObject;
		logger.d("startServiceToDeleteGreeting");
		showProgreessdialog(mContext.getString(R.string.delete_greeting_noti));
		registerForGreetingDelete();
		Intent intent = new Intent(mContext, ImapInterfaceService.class);
		intent.putExtra("com.sydera.SERVICE_SELECTION",
				Utils.ServiceSelector.SERVICE_SELECTION_DELETE_GREETING.ordinal());

		Bundle bundle = new Bundle();
		bundle.putSerializable("com.movius.ATTACHED_INBOX",
				(Serializable) ServiceHandler.mailBoxObject);
		intent.putExtras(bundle);

		ImapInterfaceService.startAction(mContext, intent);
	}

	/**
	 * Identical flow to greeting deletion, with only the dialog text differing; the same service
	 * selector and receiver are used.
	 */
	public void startServiceToDeleteVoiceSignature(Object mailBoxObject) {
		ServiceHandler.mailBoxObject = mailBoxObject;
		logger.d("startServiceToDeleteVoiceSignature");
		showProgreessdialog(mContext.getString(R.string.delete_voiceSignature_notice));
		registerForGreetingDelete();
		Intent intent = new Intent(mContext, ImapInterfaceService.class);
		intent.putExtra("com.sydera.SERVICE_SELECTION",
				Utils.ServiceSelector.SERVICE_SELECTION_DELETE_GREETING.ordinal());

		Bundle bundle = new Bundle();
		bundle.putSerializable("com.movius.ATTACHED_INBOX",
				(Serializable) ServiceHandler.mailBoxObject);
		intent.putExtras(bundle);

		ImapInterfaceService.startAction(mContext, intent);
	}

	private void startImapServiceForDownloadAttachment() {
		logger.d("startImapServiceForDownloadAttachment");
		showProgreessdialog(mContext
				.getString(R.string.downloading_attachment));
		Intent intent = new Intent(mContext, ImapInterfaceService.class);
		intent.putExtra(
				"com.sydera.SERVICE_SELECTION",
				Utils.ServiceSelector.SERVICE_SELECTION_DOWNLOAD_ATTACHMENTS
						.ordinal());

		Bundle bundle = new Bundle();
		// Sends the static mailbox object and the folder name; mFolderName is null for instances
		// built with the one-argument constructor.
		bundle.putSerializable("com.movius.ATTACHED_INBOX", (Serializable) mailBoxObject);
		bundle.putSerializable("com.movius.ATTACHED_TYPE", mFolderName);
		intent.putExtras(bundle);

		ImapInterfaceService.startAction(mContext, intent);
	}

	/**
	 * The bundle is empty, so the service receives nothing but the selector ordinal.
	 */
	public void startImapServiceToCloseNUT() {
		logger.d("startImapServiceToCloseNUT");
		showProgreessdialog(mContext
				.getString(R.string.appending_greetings));
		registerForCloseNUT();
		Intent intent = new Intent(mContext, ImapInterfaceService.class);
		intent.putExtra("com.sydera.SERVICE_SELECTION",
				Utils.ServiceSelector.SERVICE_SELECTION_CLOSE_NUT.ordinal());

		Bundle bundle = new Bundle();
		intent.putExtras(bundle);

		ImapInterfaceService.startAction(mContext, intent);
	}

	public void startServiceToActivateDeactivateGreeting(String appendType,
			Greeting greeting) {
		logger.d("startImapServiceToActivateGreeeting");

		// Only "ACTIVATE" and "DEACTIVATE" choose a message; any other value shows no dialog but
		// still registers and starts the service, and a null appendType throws
		// NullPointerException. Example: "DEACTIVATE" with a greeting type equal to the
		// greetings_message string shows deactivating_greeting, otherwise
		// deactivating_voice_signature.
		if (appendType.equals("ACTIVATE")) {
			if (greeting.getGreetingType().equals(
					mContext.getString(R.string.greetings_message)))
				showProgreessdialog(mContext
						.getString(R.string.activating_greeting));
			else
				showProgreessdialog(mContext
						.getString(R.string.activating_voice_signature));
		} else if (appendType.equals("DEACTIVATE")) {
			if (greeting.getGreetingType().equals(
					mContext.getString(R.string.greetings_message)))
				showProgreessdialog(mContext
						.getString(R.string.deactivating_greeting));
			else
				showProgreessdialog(mContext
						.getString(R.string.deactivating_voice_signature));
		}

		registerForActivateDeactivate();

		Intent intent = new Intent(mContext, ImapInterfaceService.class);
		intent.putExtra(
				"com.sydera.SERVICE_SELECTION",
				Utils.ServiceSelector.SERVICE_SELECTION_ACTIVATE_DEACTIVATE_GREETING
						.ordinal());

		Bundle bundle = new Bundle();
		bundle.putSerializable("com.movius.ATTACHED_INBOX", greeting);
		bundle.putSerializable("com.movius.APPEND_TYPE", appendType);
		intent.putExtras(bundle);

		ImapInterfaceService.startAction(mContext, intent);
	}

	/**
	 * The finally block clears the old reference even if dismissing threw, so a failed dismiss
	 * never blocks the new dialog.
	 */
	private void showProgreessdialog(String message) {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				logger.d("Some progress dialog was showing, hence dismiss first");
				mProgressDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.d("Some problem while dismissing progress dialog");
		} finally {
			mProgressDialog = null;
		}

		try {
			// If construction throws, mProgressDialog stays null; if show throws, it keeps a
			// dialog that is not showing, and the receivers' isShowing checks then skip it.
			mProgressDialog = new ProgressDialog(mContext);
			// A ColorDrawable of 0 is fully transparent, removing the window background behind the
			// dialog.
			mProgressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			// Back can cancel the dialog but touches outside cannot; cancelling does not stop the
			// service operation.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			logger.d("Some problem while showing progress dialog");
		}

	}

	private void registerFordownloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer() {
		logger.d("registerFordownloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer");
		IntentFilter f = new IntentFilter();

		f.addAction("com.sydera.BROADCAST_ACTION_FOR_DOWNLOAD_ATTACHMENT");
		registerAppReceiver(
				downloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer, f);
	}

	/**
	 * From API 33 the receiver is registered as not exported, so only this app's broadcasts reach
	 * it; older versions use the two-argument call. The returned sticky intent is ignored by every
	 * caller.
	 */
	private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return mContext.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		}
		return mContext.registerReceiver(receiver, filter);
	}

	private void sendDownloadFinishBroadcastWithStatus(String status) {

		Intent intent = new Intent(BROADCAST_ACTION_FOR_SERVICE_HANDLER);
		// Restricting the broadcast to this package keeps the download status inside the app.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(DOWNLOAD_STATUS, status);
		intent.putExtra(DOWNLOAD_STATUS_UID, uid);
		intent.putExtra(DOWNLOAD_STATUS_FOLDER, folderState);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Holds the flag type from the most recent flag-update result and is read only inside that
	 * receiver.
	 */
	private int flagTypeInt;

	public void startFlagsUpdateService(String mailboxName, Object itemSelected,
			Flag flag, boolean flagValue, String callerActivity) {
		logger.d("startFlagsUpdateServiceInNewVoiceMailPlayer");
		// Only a DELETED update shows a dialog; other flag changes run without one, and the
		// receiver's dismiss then finds nothing showing.
		if (Flag.DELETED == flag) {
			showProgreessdialog(mContext
					.getString(R.string.delete_msg_notice));
		}
		
		// Registers on every call so each update gets its result handled by the self-unregistering
		// receiver.
		registerForUpdateFlag();
		
		Intent intent = new Intent(mContext, ImapInterfaceService.class);
		intent.putExtra(FLAG_UPDATE_CALLER_ACTIVITY_NAME, callerActivity);
		intent.putExtra(
				"com.sydera.SERVICE_SELECTION",
				Utils.ServiceSelector.SERVICE_SELECTION_UPDATE_FLAG.ordinal());
		
		intent.putExtra(ATTACHED_SELECTED_MAILBOX_NAME, mailboxName);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(ATTACHED_FLAG, flag);
		bundle.putSerializable(ATTACHED_ITEM_OBJECT,
				(Serializable) itemSelected);
		bundle.putBoolean(ATTACHED_FLAG_VALUE, flagValue);
		intent.putExtras(bundle);

		ImapInterfaceService.startAction(mContext, intent);
	}
	
	/**
	 * Fire-and-forget: no dialog and no result receiver, and any failure building or starting the
	 * intent is only printed.
	 */
	public void startDeletingMessagesInBackground(String mailboxName, Object selectedItem, String callerActivity){
		try {
			Intent intent = new Intent(mContext, ImapInterfaceService.class);
			intent.putExtra(ATTACHED_SELECTED_MAILBOX_NAME, mailboxName);
			intent.putExtra(
					"com.sydera.SERVICE_SELECTION",
					Utils.ServiceSelector.SERVICE_SELECTION_DELETE_FLAG.ordinal());
			intent.putExtra(FLAG_UPDATE_CALLER_ACTIVITY_NAME, callerActivity);
			
			Bundle bundle = new Bundle();
			
			bundle.putSerializable(ATTACHED_ITEM_OBJECT,
					(Serializable) selectedItem);
			intent.putExtras(bundle);

			ImapInterfaceService.startAction(mContext, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * BroadCastReceiver to get status from service after it finishes a
	 * flag update
	 */
	private BroadcastReceiver flagUpdateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			logger.d("flagUpdateBroadcastReceiver");
			/** Dismiss the spinner */
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					logger.d("flagUpdateBroadcastReceiver: Dismissing spinner");
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("ServiceHandler flagUpdateBroadcastReceiver onReceive:  Exception in dismissing dialog :",
						e.getMessage());
			}

			// A missing status extra reads as false, so the failure toast shows.
			if (intent != null && intent.getExtras() != null) {

				/** Check on status of the operation */
				boolean status = intent.getExtras().getBoolean(
						"com.sydera.TRANSACTION_STATUS");
				if (!status) {
					Toast.makeText(mContext, R.string.message_operation_failed,
							Toast.LENGTH_SHORT).show();
				}

				// A missing FLAGTYPE reads as 0 and is compared against the ordinal of
				// Flag.DELETED.
				flagTypeInt = intent.getExtras().getInt("FLAGTYPE");
				String mCallerActivityName = intent
						.getExtras()
						.getString(
								"FLAG_UPDATE_CALLER_ACTIVITY_NAME_IN_SERVICE");

				/** Close the player once its message has been deleted */
				if ((flagTypeInt == Flag.DELETED.ordinal() && mCallerActivityName.equals("NewVoiceMailPlayer"))){
					((Activity) mContext).finish();
				}
					
			}

			// After unregistering, an inbox sync for new messages starts regardless of the
			// operation status.
			mContext.unregisterReceiver(this);
			/** sync inbox for new messages */
			startServiceAndFindIfNewMessagesAreThere();
		}

	};

	private BroadcastReceiver GreetingActivateDeactivateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			logger.d("GreetingActivateDeactivateBroadcastReceiver");

			// Unlike the other receivers, this one also clears the shared reference after
			// dismissing.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			/** Check on status of the operation */
			boolean status = intent.getExtras().getBoolean(
					"com.sydera.TRANSACTION_STATUS");
			if (!status) {
				Toast.makeText(mContext, R.string.greeting_operation_failed,
						Toast.LENGTH_SHORT).show();
			}

			// The greetings UI refresh is sent whether the operation succeeded or failed.
			GreetingsListAdapter.sendUpdateGreetingsUiBroadcastWithStatus();
			// Guarded because unregistering a receiver that is not registered throws
			// IllegalArgumentException.
			try {
				mContext.unregisterReceiver(GreetingActivateDeactivateBroadcastReceiver);
			} catch (Exception e) {
				logger.d("Exception- callback not registered in the first place - GreetingActivateDeactivateBroadcastReceiver");
			}
		}

	};

	/**
	 * BroadCastReceiver to get status from service after it finishes
	 * deleting a greeting
	 */
	private BroadcastReceiver greetingDeleteBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.d("GreetingDeleteBroadcastReceiver");
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			/** Check on status of the operation */
			boolean status = intent.getExtras().getBoolean(
					"com.sydera.TRANSACTION_STATUS");
			if (!status) {
				Toast.makeText(mContext, R.string.greeting_operation_failed,
						Toast.LENGTH_SHORT).show();
			}

			// Unguarded, so a receiver that is not registered makes this throw
			// IllegalArgumentException.
			mContext.unregisterReceiver(greetingDeleteBroadcastReceiver);
		}

	};

	/**
	 * BroadCastReceiver to get status from service after it finishes
	 * closing the NUT
	 */
	private BroadcastReceiver CloseNUTBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.d("CloseNUTBroadcastReceiver");
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			/** Check on status of the operation */
			boolean status = intent.getExtras().getBoolean(
					"com.sydera.TRANSACTION_STATUS");
			if (!status) {
				Toast.makeText(mContext, R.string.greeting_operation_failed,
						Toast.LENGTH_SHORT).show();
			}

			// The UI update goes out through the application context, limited to this package,
			// after the status toast.
			Intent intentU = new Intent(
					"com.sydera.BROADCAST_ACTION_FOR_UPDATE_GREETINGS_UI");
			intentU.setPackage(ApplicationContextProvider.getContext().getPackageName());
			ApplicationContextProvider.getContext().sendBroadcast(intentU);
			mContext.unregisterReceiver(CloseNUTBroadcastReceiver);
		}

	};

	private void registerForUpdateFlag() {
		logger.d("flagUpdateBroadcastReceiver");
		IntentFilter f = new IntentFilter();

		f.addAction("com.sydera.BROADCAST_ACTION_FOR_FLAG_UPDATE");
		// Registration failures are printed and swallowed, so the flag operation still starts
		// without a result receiver.
		try {
			registerAppReceiver(flagUpdateBroadcastReceiver, f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerForActivateDeactivate() {
		logger.d("registerForActivateDeactivate");
		IntentFilter f = new IntentFilter();

		f.addAction("com.sydera.BROADCAST_ACTION_FOR_ACTIVATE_DEACTIVATE_GREETING");
		registerAppReceiver(GreetingActivateDeactivateBroadcastReceiver,
				f);
	}

	private void registerForGreetingDelete() {
		logger.d("registerForGreetingDelete");
		IntentFilter f = new IntentFilter();

		f.addAction("com.sydera.BROADCAST_ACTION_FOR_ACTIVATE_DEACTIVATE_GREETING");
		registerAppReceiver(greetingDeleteBroadcastReceiver, f);
	}

	private void registerForCloseNUT() {
		logger.d("registerForCloseNUT");
		IntentFilter f = new IntentFilter();

		f.addAction("com.sydera.BROADCAST_ACTION_FOR_CLOSE_NUT");
		registerAppReceiver(CloseNUTBroadcastReceiver, f);
	}

	/**
	 * Sends only the selector; the service gets no mailbox or item extras.
	 */
	private void startServiceAndFindIfNewMessagesAreThere() {
		logger.d("startServiceAndFindIfNewMessagesAreThere");
		Intent intent = new Intent(mContext, ImapInterfaceService.class);
		intent.putExtra(
				"com.sydera.SERVICE_SELECTION",
				Utils.ServiceSelector.SERVICE_SELECTION_FIND_NM_IN_INBOX.ordinal());
		ImapInterfaceService.startAction(mContext, intent);
	}

	/**
	 * Only logs; each receiver unregisters itself inside its own onReceive.
	 */
	public void unregisterServiceCallbacks() {
		logger.d("ServiceHandler - unregister service call backs");
	}
}

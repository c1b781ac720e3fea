/*
 * Binds each row of an inbox cursor into an expanded list item, caching child views in a
 * ViewHolder kept as the view's tag. Each bind reads display columns straight from the cursor and
 * also builds an Inbox through InboxTableHandler, then sets badges, bold text for unheard rows,
 * and either the inline player or the summary row, depending on whether the row's id equals
 * playing_id. A play click goes to playAudio, which prepares AudioPlayImpl, records playing_id,
 * informs the hosting InboxFragment and calls notifyDataSetChanged. That makes every visible row
 * rebind, so only the playing row shows its player. The context is cast to NavigationActivity, so
 * the adapter must be built with that activity.
 */
package com.sydera.vvm.database;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.ui.AudioPlayImpl;
import com.sydera.vvm.ui.InboxFragment;
import com.sydera.vvm.ui.NavigationActivity;

/**
 * CursorAdapter to display Inbox list items
 */
public class InboxListCursorAdapter extends CursorAdapter{

	/**
	 * Holds the child views of one list row plus the Inbox last bound to it; the same holder is
	 * the tag of both the row view and its play button.
	 */
	public static class ViewHolder {
		public View ListItemView;
		public Inbox inbox;
		private TextView mContactName;
		private TextView mContactNumber;
		private TextView mMessageTime;
		private TextView messageDuration;
		private TextView mTanscribedText;
		private LinearLayout mInboxrow2;
		private LinearLayout mInboxPlayerViewLayout;
		private ImageView mContactImage;
		private Button mPlayButton;
		private ImageView mPauseButton;
		private ImageView imgphoneCallback;
		private ImageView imgmessageCallback;
		private ImageView imgshareMessageCallback;
		private ImageView imgurgencyCallback;
		private ImageView imgSensitivity;
		private ImageView mDropDownButton;
		private ImageView mStopButton;
		public TextView mVoicemailPlayerStartTime;
		public TextView mVoicemailPlayerFinalTime;
		public SeekBar mVoicemailPlayerSeekBar;
	}
	/**
	 * Id of the row whose inline player is open, with -1 meaning none; playAudio sets it and
	 * bindView compares it with each row's parsed Inbox id.
	 */
	public int playing_id=-1;
	private String TAG = getClass().getCanonicalName();
	private final LayoutInflater mInflater;
	/**
	 * Cast to NavigationActivity in bindView and playAudio, so any other kind of context fails
	 * there with a ClassCastException.
	 */
	private Context mContext;
    private static final GenericLogger logger = GenericLogger.getLogger(InboxListCursorAdapter.class);
	public InboxListCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mInflater = LayoutInflater.from(context);
		mContext = context; 
	}
	
	/**
	 * Every row inflates the same expanded layout; the ViewHolder is built lazily in bindView
	 * instead of here.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.inbox_list_item_exapanded,
				parent, false);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A recycled view already carries its holder as its tag; a freshly inflated one returns
		// null and is filled in below.
		ViewHolder holder = (ViewHolder) view.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.mContactImage = (ImageView) view.findViewById(R.id.contact_avatar);
			holder.mContactName = (TextView) view.findViewById(R.id.contact_name);
			holder.mContactNumber = (TextView) view.findViewById(R.id.contact_number);
			holder.mMessageTime = (TextView) view.findViewById(R.id.message_received_time);
			holder.messageDuration = (TextView) view.findViewById(R.id.message_time);
			holder.mTanscribedText = (TextView) view.findViewById(R.id.text_content);
			holder.mInboxrow2 = (LinearLayout) view.findViewById(R.id.inboxrow2);
			holder.mInboxPlayerViewLayout = (LinearLayout) view.findViewById(R.id.PlayerViewLayout);
			holder.mPlayButton = (Button) view.findViewById(R.id.InboxButtonPlay);
			holder.mPauseButton = (ImageView) view.findViewById(R.id.MessagePauseButton);
			holder.imgphoneCallback = (ImageView) view.findViewById(R.id.imgphoneCallback);
			holder.imgmessageCallback = (ImageView) view.findViewById(R.id.imgmessageCallback);
			holder.imgshareMessageCallback = (ImageView) view.findViewById(R.id.imgshareMessageCAllback);
			holder.imgurgencyCallback = (ImageView) view.findViewById(R.id.imgurgencyCallback);
			holder.imgSensitivity = (ImageView) view.findViewById(R.id.imgSensitivity);
			// Only a placeholder: it is replaced by the cursor-built Inbox on every bind.
			holder.inbox = new Inbox();
			holder.mVoicemailPlayerStartTime = (TextView) view.findViewById(R.id.player_start_time);
			holder.mVoicemailPlayerFinalTime = (TextView) view.findViewById(R.id.player_final_time);
			holder.mVoicemailPlayerSeekBar = (SeekBar) view.findViewById(R.id.voice_mail_play_seekBar);
			holder.ListItemView =  view;         
			view.setTag(holder);
			// Tagging the play button lets playAudio recover this row's holder from the clicked
			// view.
			holder.mPlayButton.setTag(holder);
		}
		// The local listener class and the anonymous pause listener below capture this, so it must
		// be effectively final.
		final ViewHolder finalHolder = holder;
		// Parsed only to validate the row id
		Integer.parseInt(cursor.getString(cursor
				.getColumnIndex("_id")));
		
		String desTime=	cursor.getString( cursor.getColumnIndex("DateAndTime"));
		String date=Utils.convertDateLocaleFormat(desTime);
		String textCotent = cursor.getString(cursor.getColumnIndex("TextContent"));
		
		// Stays 0 if DurationTime is not numeric, so the row then shows the conversion of zero
		// seconds.
		int durTime=0;
		try { // Duration Time String to Integer conversion exception handle
			durTime = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DurationTime")));
		} catch (NumberFormatException e) {
			Log.e(TAG, "Number Format Exception for Duration Time");
		}
		String timeSt = Utils.timeConversion(durTime, false);
		// Unlike the duration, this parse has no catch, so a non-numeric UnheardStatus throws out
		// of bindView.
		int untunedStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("UnheardStatus"))); 
		String senderName= cursor.getString(cursor.getColumnIndex("SenderName"));
		String senderNumber = cursor.getString(cursor.getColumnIndex("SenderNumber")); 
		// Create Inbox item from the cursor value
		InboxTableHandler inboxtableHandler = new InboxTableHandler(context);
		// Rebuilt on every bind because a recycled view may now show a different row; the urgency,
		// sensitivity and id checks below read this object, not the cursor.
		finalHolder.inbox = inboxtableHandler.prepareInboxFromCursor(cursor);
		
		// Set displayed values
		finalHolder.mContactName.setText(senderName);
		// When the name is just the number (ignoring case), the number line is blanked so it isn't
		// shown twice.
		if(senderNumber.equalsIgnoreCase(senderName))
		{
			finalHolder.mContactNumber.setText("");
		}
		else
		{
			finalHolder.mContactNumber.setText(senderNumber);
		}
        
		// Get Profile Image from Stored HashMap
		Bitmap thumbImg = (Bitmap) Utils.getContactImg_Map().get(senderNumber);
		if(thumbImg!=null)
		{
			finalHolder.mContactImage.setImageBitmap(thumbImg);
		}
		else
		{
			
			finalHolder.mContactImage.setImageResource(R.drawable.contact_def_ic);
					}
		
		// CallBack Icons Visibility
		int isPhoneCallBack= cursor.getInt(cursor.getColumnIndex("PhonenumberReply"));
		int isMessageCallBack= cursor.getInt(cursor.getColumnIndex("MessageReply"));
		int isShareMessageCallBack= cursor.getInt(cursor.getColumnIndex("ShareMessageReoly"));
		//For phone callback
		if(isPhoneCallBack==1)
			finalHolder.imgphoneCallback.setVisibility(View.VISIBLE);
		else
			finalHolder.imgphoneCallback.setVisibility(View.GONE);
		
		//For message callback
		if (isMessageCallBack==1) 
			finalHolder.imgmessageCallback.setVisibility(View.VISIBLE);
		else
			finalHolder.imgmessageCallback.setVisibility(View.GONE);
		
		//For share message callback	
		if (isShareMessageCallBack==1)
			finalHolder.imgshareMessageCallback.setVisibility(View.VISIBLE);
		else
			finalHolder.imgshareMessageCallback.setVisibility(View.GONE);
		// The urgency icon shows only for "urgent" in any case; null or any other value hides it.
		if(finalHolder.inbox.getUrgency()!=null)
		{
		if (finalHolder.inbox.getUrgency().equalsIgnoreCase("urgent"))
			finalHolder.imgurgencyCallback.setVisibility(View.VISIBLE);
		else
			finalHolder.imgurgencyCallback.setVisibility(View.GONE);
		}
		else
			finalHolder.imgurgencyCallback.setVisibility(View.GONE);
		// Set Sensitivity Data and Visibility  
		String senstiveData= finalHolder.inbox.getSensitivity();
		// Same rule as urgency: only "private", in any case, shows the icon; null or empty hides
		// it.
		if(!TextUtils.isEmpty(senstiveData))
		{
			// Show private messages
			if (senstiveData.equalsIgnoreCase("private"))
				finalHolder.imgSensitivity.setVisibility(View.VISIBLE);
			else
				finalHolder.imgSensitivity.setVisibility(View.GONE);
		}
		else
			finalHolder.imgSensitivity.setVisibility(View.GONE);
	
		
		finalHolder.mMessageTime.setText(date);
		finalHolder.mTanscribedText.setText(textCotent);
		finalHolder.messageDuration.setText("(" + timeSt + ")");
			
		// Both branches set every typeface, since a recycled view would otherwise keep bold text
		// from an unheard row.
		if (untunedStatus == 1) { // Set untouched messages as Bold
			finalHolder.mContactName.setTypeface(null, Typeface.BOLD);
			finalHolder.mMessageTime.setTypeface(null, Typeface.BOLD);
			finalHolder.messageDuration.setTypeface(null, Typeface.BOLD);
			finalHolder.mContactNumber.setTypeface(null, Typeface.BOLD);
			finalHolder.mTanscribedText.setTypeface(null, Typeface.BOLD);
		} else {
			finalHolder.mContactName.setTypeface(null, Typeface.NORMAL);
			finalHolder.mMessageTime.setTypeface(null, Typeface.NORMAL);
			finalHolder.messageDuration.setTypeface(null, Typeface.NORMAL);
			finalHolder.mContactNumber.setTypeface(null, Typeface.NORMAL);
			finalHolder.mTanscribedText.setTypeface(null, Typeface.NORMAL);
		}
		
		
		// A new listener is attached on each bind, replacing the one a recycled button held for
		// its previous row.
		class PlayClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				Log.d("TAG", "InboxCursorAdapter.onClick");
				playAudio(v,finalHolder);
			}
		}
		
		// Play button listener
		PlayClickListener onPlayButtonClickListener = new PlayClickListener();
		finalHolder.mPlayButton.setOnClickListener(onPlayButtonClickListener);
		// The matching row hides its summary line and duration, shows the player layout, gets the
		// pressed background, and has its time labels and seek bar attached to the shared player.
		if(playing_id == Integer.parseInt(finalHolder.inbox.getId())){
			finalHolder.mInboxrow2.setVisibility(View.GONE);
			finalHolder.messageDuration.setVisibility(View.GONE);
			finalHolder.mInboxPlayerViewLayout.setVisibility(View.VISIBLE);
			finalHolder.ListItemView.setBackgroundResource(R.color.list_background_pressed);
			AudioPlayImpl.changeViewofPlayer(view, finalHolder.mVoicemailPlayerStartTime, finalHolder.mVoicemailPlayerFinalTime, finalHolder.mVoicemailPlayerSeekBar,"InboxListCursor.bindView");
			  
			// Toggles the shared AudioPlayImpl player if one exists; otherwise starts playback of
			// this row.
			finalHolder.mPauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggle the existing player, otherwise start playing this item
					if (AudioPlayImpl.audioPlayer != null) {
						AudioPlayImpl.playPauseAudio();
					}
					else
					{
					playAudio(view,finalHolder);	
					}
				}
			});
		}else{
			finalHolder.mInboxrow2.setVisibility(View.VISIBLE);
			finalHolder.messageDuration.setVisibility(View.VISIBLE);
			finalHolder.mInboxPlayerViewLayout.setVisibility(View.GONE);
			// Rows not playing take their background from the InboxFragment, only when that is the
			// current fragment.
			if (((NavigationActivity) mContext).getFragment() instanceof InboxFragment)
			{
				InboxFragment obj = (InboxFragment) ((NavigationActivity) mContext)
						.getFragment();
				if (obj != null)
					obj.setBackground(finalHolder.ListItemView);
			}			
		}
	}
	/**
	 * Returns early when the fragment is null or ismCABMode() is true. It uses the holder found in
	 * v's tag, or the given holder when that tag is null. Steps run in order: initialize, prepare
	 * the player on the row, record the id, then tell the fragment. notifyDataSetChanged comes
	 * last so the rebind sees the new playing_id and opens the player on this row only.
	 */
	private void playAudio(View v, ViewHolder holder)
	{
		InboxFragment obj = (InboxFragment) ((NavigationActivity) mContext)
				.getFragment();
		if(obj==null)
			return;
		
		if(obj.ismCABMode())
		{
			return;
		}
		
		ViewHolder holder2 = (ViewHolder) v.getTag();
		if (holder2 == null) {
			holder2 = holder;
		}
		
		// Show the player in the ListView item
		AudioPlayImpl.initialize(mContext, Utils.getresponseSharedPref().getMailBoxInbox());
		AudioPlayImpl.preparePlayer(holder2.ListItemView, holder2.inbox);
		playing_id = Integer.parseInt(holder2.inbox.getId());
				
		InboxFragment.setCurInboxItem(holder2.inbox);
		obj.playAudioPlayer(playing_id);
		obj.setPlayingId(playing_id);
		notifyDataSetChanged();		
	}

}

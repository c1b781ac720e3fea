/*
 * Binds rows of a saved-voicemail Cursor to list items and runs in-row playback. newView inflates
 * the row; bindView caches a ViewHolder in the view tag, reads the columns for display, and
 * rebuilds a Saved record through SavedTableHandler. A play click goes to playAudio, which
 * prepares AudioPlayImpl, starts playback through the SavedFragment, stores playing_id and calls
 * notifyDataSetChanged. On the rebind that follows, only the row whose id equals playing_id shows
 * the player layout and gets a pause handler.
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
import com.sydera.vvm.datamodel.Saved;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.ui.AudioPlayImpl;
import com.sydera.vvm.ui.NavigationActivity;
import com.sydera.vvm.ui.SavedFragment;

public class SavedListCursorAdapter extends CursorAdapter {
	private final LayoutInflater mInflater;
 
	private Context mContext;
	private static final GenericLogger logger = GenericLogger.getLogger(SavedListCursorAdapter.class);

	/**
	 * autoRequery is passed straight to CursorAdapter.
	 */
	public SavedListCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing parent with attachToRoot false applies the parent's layout parameters without
		// adding the view, which the list does itself.
		final View view = mInflater.inflate(R.layout.inbox_list_item_exapanded, parent, false);
		return view;
	}

	/**
	 * Caches one row's views and the Saved record rebuilt on each bind; it is stored both as the
	 * view tag and as the play button tag.
	 */
	public static class ViewHolder {
		private ImageView mContactImage;
		private TextView mContactName, mContactNumber;
		private TextView mMessageTime, messageDuration;

		private ImageView mPauseButton;
		private Button mPlayButton;

		public TextView mVoicemailPlayerStartTime;
		public TextView mVoicemailPlayerFinalTime;
		public SeekBar mVoicemailPlayerSeekBar;

		private ImageView mDropDownButton, mStopButton;
		private TextView mTanscribedText;

		private LinearLayout mInboxrow2;
		private LinearLayout mInboxPlayerViewLayout;
 		private ImageView imgphoneCallback;
		private ImageView imgmessageCallback;
		private ImageView imgshareMessageCallback;
 		private ImageView imgurgencyCallback;
		private ImageView imgSensitivity;
		public Saved saved;
		public View ListItemView;
	}

	private String TAG = getClass().getCanonicalName();

	@Override
	public void bindView(View view, Context context, final Cursor cursor) {

		ViewHolder mHolder = (ViewHolder) view.getTag();

		if (mHolder == null) {
			ViewHolder tempHolder = new ViewHolder();
			tempHolder.mContactImage = (ImageView) view.findViewById(R.id.contact_avatar);
			tempHolder.mContactName = (TextView) view.findViewById(R.id.contact_name);
			tempHolder.mContactNumber = (TextView) view.findViewById(R.id.contact_number);
			tempHolder.mMessageTime = (TextView) view.findViewById(R.id.message_received_time);
			tempHolder.messageDuration = (TextView) view.findViewById(R.id.message_time);
			tempHolder.mTanscribedText = (TextView) view.findViewById(R.id.text_content);
			
			tempHolder.mInboxrow2 = (LinearLayout) view.findViewById(R.id.inboxrow2);
			tempHolder.mInboxPlayerViewLayout = (LinearLayout) view.findViewById(R.id.PlayerViewLayout);
			tempHolder.mPlayButton = (Button) view.findViewById(R.id.InboxButtonPlay);
			tempHolder.mPauseButton = (ImageView) view.findViewById(R.id.MessagePauseButton);
			tempHolder.imgphoneCallback = (ImageView) view.findViewById(R.id.imgphoneCallback);
			tempHolder.imgmessageCallback = (ImageView) view.findViewById(R.id.imgmessageCallback);
			tempHolder.imgshareMessageCallback = (ImageView) view.findViewById(R.id.imgshareMessageCAllback);
			tempHolder.imgurgencyCallback = (ImageView) view.findViewById(R.id.imgurgencyCallback);
			tempHolder.imgSensitivity = (ImageView) view.findViewById(R.id.imgSensitivity);
			// A placeholder only; every bind replaces it with the record built from the cursor.
			tempHolder.saved = new Saved();
			tempHolder.mVoicemailPlayerStartTime = (TextView) view.findViewById(R.id.player_start_time);
			tempHolder.mVoicemailPlayerFinalTime = (TextView) view.findViewById(R.id.player_final_time);
			tempHolder.mVoicemailPlayerSeekBar = (SeekBar) view.findViewById(R.id.voice_mail_play_seekBar);
			
			tempHolder.ListItemView = view;
			view.setTag(tempHolder);
			tempHolder.mPlayButton.setTag(tempHolder);
			mHolder = tempHolder;
		}

		Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));

		String dttime = cursor.getString(cursor.getColumnIndex("DateAndTime"));
		dttime = Utils.convertDateLocaleFormat(dttime);

		String textContent = cursor.getString(cursor.getColumnIndex("TextContent"));
		String strDurationTime = cursor.getString(cursor.getColumnIndex("DurationTime"));
		// A duration that fails to parse falls back to 0 before conversion.
		int iDurationTime = 0;
		try {
			iDurationTime = Integer.parseInt(strDurationTime);
		} catch (NumberFormatException e) {
			Log.e(TAG, "Number Format Exception for Duration Time");
		}

		// The converted duration is shown inside parentheses further down.
		strDurationTime = Utils.timeConversion(iDurationTime,false);

		// If the UnheardStatus is 1 (not heard), the item is displayed with
		// BOLD font

		int isUnheard = Integer.parseInt(cursor.getString(cursor.getColumnIndex("UnheardStatus")));
		String strSenderName = cursor.getString(cursor.getColumnIndex("SenderName"));

		String senderNumber = cursor.getString(cursor.getColumnIndex("SenderNumber"));

		// CursorAdapter moves the cursor to this row before bindView, so the handler builds the
		// Saved for this row alone.
		SavedTableHandler savedTableHandler=new SavedTableHandler(context);
		mHolder.saved = savedTableHandler.prepareSavedFromCursor(cursor);
		mHolder.mContactName.setText(strSenderName);
		if (senderNumber.equalsIgnoreCase(strSenderName)) {
			mHolder.mContactNumber.setText("");
		} else {
			mHolder.mContactNumber.setText(senderNumber);
		}
		// The picture comes only from the Utils.getContactImg_Map cache keyed by sender number; a
		// miss shows the default icon.
		Bitmap bitmap = (Bitmap) Utils.getContactImg_Map().get(senderNumber);
		if (bitmap != null) {
			mHolder.mContactImage.setImageBitmap(bitmap);
		} else {
			mHolder.mContactImage.setImageResource(R.drawable.contact_def_ic);


		} 
		// The reply flags are read as integers here; only the value 1 shows each icon.
		int q = cursor.getInt(cursor.getColumnIndex("PhonenumberReply"));
		int s = cursor.getInt(cursor.getColumnIndex("MessageReply"));
		int t = cursor.getInt(cursor.getColumnIndex("ShareMessageReoly"));

		if(q==1 ){

			mHolder.imgphoneCallback.setVisibility(View.VISIBLE);
		}else{
			mHolder.imgphoneCallback.setVisibility(View.GONE);
		}
		if(s==1){
			mHolder.imgmessageCallback.setVisibility(View.VISIBLE);
		}else{
			mHolder.imgmessageCallback.setVisibility(View.GONE);
		}
		if(t==1){

			mHolder.imgshareMessageCallback.setVisibility(View.VISIBLE);
		}else{
			mHolder.imgshareMessageCallback.setVisibility(View.GONE);
		}

		if(mHolder.saved.getUrgency() != null){

			if (mHolder.saved.getUrgency().equalsIgnoreCase("urgent")){

				mHolder.imgurgencyCallback.setVisibility(View.VISIBLE);
			}else {
				mHolder.imgurgencyCallback.setVisibility(View.GONE);
			} 
		}else{
			mHolder.imgurgencyCallback.setVisibility(View.GONE);
		}
		
		String senvisitivity_id = mHolder.saved.getSensitivity() ;
		// A null or empty sensitivity hides the icon.
		if(!TextUtils.isEmpty(senvisitivity_id)){

			if (senvisitivity_id.equalsIgnoreCase("private")){


				mHolder.imgSensitivity.setVisibility(View.VISIBLE);
			}else {
				mHolder.imgSensitivity.setVisibility(View.GONE);
			}
		}else{
			mHolder.imgSensitivity.setVisibility(View.GONE);
		}
		
		 

		mHolder.mMessageTime.setText(dttime);
		
		// Example: a converted duration text d is displayed as "(d)".
		mHolder.messageDuration.setText("("+strDurationTime+")");
		mHolder.mTanscribedText.setText(textContent);
		// Only the value 1 gets bold text; any other UnheardStatus uses normal weight.
		if (isUnheard == 1) {
			mHolder.mContactName.setTypeface(null, Typeface.BOLD);
			mHolder.mMessageTime.setTypeface(null, Typeface.BOLD);
			mHolder.messageDuration.setTypeface(null, Typeface.BOLD);
			mHolder.mContactNumber.setTypeface(null, Typeface.BOLD);
			mHolder.mTanscribedText.setTypeface(null, Typeface.BOLD);
			
			
		} else {
			mHolder.mContactName.setTypeface(null, Typeface.NORMAL);
			mHolder.mMessageTime.setTypeface(null, Typeface.NORMAL);
			mHolder.messageDuration.setTypeface(null, Typeface.NORMAL);
			mHolder.mContactNumber.setTypeface(null, Typeface.NORMAL);
			mHolder.mTanscribedText.setTypeface(null, Typeface.NORMAL);
		}

		// The local listener class can only capture a final or effectively final variable, so the
		// holder is copied here.
		final ViewHolder finalHolder = mHolder;

		class PlayClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				Log.d("TAG", "InboxCursorAdapter.onClick");
				playAudio(v, finalHolder);
			}
		};
		 
		View.OnClickListener onPlayClick = new PlayClickListener();
		// The listener is replaced on each bind, so it refers to the holder bound this time.
		mHolder.mPlayButton.setOnClickListener(onPlayClick);
		 
		// Only the row whose record id equals playing_id expands to show the player and the
		// pressed background.
		if (playing_id == Integer.parseInt(mHolder.saved.getId()))
		{
		    mHolder.mInboxrow2.setVisibility(View.GONE);
		    mHolder.messageDuration.setVisibility(View.GONE);
			mHolder.mInboxPlayerViewLayout.setVisibility(View.VISIBLE);
			mHolder.ListItemView.setBackgroundResource(R.color.list_background_pressed);
			 
			AudioPlayImpl.changeViewofPlayer(view, mHolder.mVoicemailPlayerStartTime,
					mHolder.mVoicemailPlayerFinalTime, mHolder.mVoicemailPlayerSeekBar, "InboxListCursor.bindView");
		 
			// The pause handler is set only on the expanded row. With no player yet, it starts
			// playback through playAudio instead of toggling.
			mHolder.mPauseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 
					if (AudioPlayImpl.audioPlayer!=null)
					{
						AudioPlayImpl.playPauseAudio();
					}
					else
					{
						playAudio(v, finalHolder);
					}
				}
			});
		}
		else
		{
			mHolder.mInboxrow2.setVisibility(View.VISIBLE);
			mHolder.messageDuration.setVisibility(View.VISIBLE);
			mHolder.mInboxPlayerViewLayout.setVisibility(View.GONE);
			    
			// instanceof is false when getFragment() returns null or another fragment type, so
			// background styling is skipped in those cases.
			if(((NavigationActivity)mContext).getFragment() instanceof SavedFragment){
				SavedFragment frg = (SavedFragment)((NavigationActivity)mContext).getFragment();
				if(frg != null){
					frg.setBackground(mHolder.ListItemView);
				}
			}
		}
	}

	/**
	 * Stays -1 until the first play; playAudio sets it, and bindView compares it against each
	 * row's id.
	 */
	public int playing_id = -1;
	
	/**
	 * Does nothing when the fragment is null or ismCABMode() is true. Otherwise it prepares the
	 * player for the row and hands playback to the fragment.
	 */
	private void playAudio(View v, ViewHolder mViewHolder) {

		SavedFragment frg = (SavedFragment) ((NavigationActivity) mContext).getFragment();
		if (frg == null)
			return;

		if (frg.ismCABMode())
			return;

		ViewHolder mViewHolderlocal = (ViewHolder) v.getTag();

		// Fall back to the bound holder when the view carries no tag
		if (mViewHolderlocal == null) {
			mViewHolderlocal = mViewHolder;
		}
		// The player is initialized with the mailbox name taken from the shared response
		// preferences.
		AudioPlayImpl.initialize(mContext,(Utils.getresponseSharedPref().getMailBoxInbox()));
		AudioPlayImpl.preparePlayer(mViewHolderlocal.ListItemView,mViewHolderlocal.saved);
		final String id = mViewHolderlocal.saved.getId();
		
		playing_id = Integer.parseInt(id);
		frg.playAudioPlayer(playing_id);
		frg.setPlayingId(playing_id);
		// Rebinding makes the row with the new playing_id expand and collapses the one expanded
		// before.
		this.notifyDataSetChanged();
	}
	
}

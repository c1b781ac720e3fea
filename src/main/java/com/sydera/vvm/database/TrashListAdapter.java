/*
 * Binds rows of a cursor over trashed voicemail records to expanded list item views, and drives
 * inline playback for one row at a time. Each view shows sender, time, duration, transcription and
 * status icons. bindView builds or reuses a per-view holder, rebuilds a Trash model from the
 * current row through prepareTrashFromCursor, and sets visibility and typeface from the row's
 * flags. The public playing_id field is the shared state. A play click stores that row's id, hands
 * playback to the host TrashFragment and calls notifyDataSetChanged, so every bound row is redrawn
 * and only the row whose id equals playing_id shows the player layout.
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

import com.sydera.vvm.R;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.ui.AudioPlayImpl;
import com.sydera.vvm.ui.NavigationActivity;
import com.sydera.vvm.ui.TrashFragment;

public class TrashListAdapter extends CursorAdapter {
	
	public static final String TAG = "TrashListAdapter"; //This value should not exceed the limit of 23 characters
	private final LayoutInflater mInflater;
	private Context mContext;
    private InboxListCursorAdapter.ViewHolder mHolder =null;
    /**
     * Id of the row whose player is shown, compared with each row's parsed _id in bindView. It
     * starts at -1 before any play click, is set by the play button listener, and is public so
     * other classes can read or reset it.
     */
    public int playing_id = -1;

	
	/**
	 * Holds the child views of one list item, looked up once and stored as the item view's tag,
	 * plus the Trash model of the row currently bound to that view.
	 */
	public static class ViewHolderTrash {
		public View ListItemView;	
		private ImageView mContactImage;
		private TextView mContactName;
		private TextView mContactNumber;
		private TextView mMessageTime;
		private TextView messageDuration;
		private TextView mTanscribedText;
		private ImageView mDropDownButton;
		private ImageView mStopButton;
		private Button mPlayButton;
		private LinearLayout mInboxrow2;
		private LinearLayout mInboxPlayerViewLayout;
		public TextView mVoicemailPlayerStartTime=null;
        public TextView mVoicemailPlayerFinalTime=null;
        public SeekBar mVoicemailPlayerSeekBar=null;
        private ImageView mPauseButton;
        public Trash trash; 
        private ImageView imgphoneCallback;
        private ImageView imgmessageCallback;
        private ImageView imgshareMessageCallback;
        private ImageView imgurgencyCallback;
        private ImageView imgSensitivity;
        
	}

	/**
	 * Both constructors keep the context because the play listener and the background step cast it
	 * to NavigationActivity, so the adapter must be created with that activity as its context.
	 */
	public TrashListAdapter(Context c, Cursor cur, int flags) {
		super(c, cur, flags);
		mInflater = LayoutInflater.from(c);
		mContext = c;
	}
	
	public TrashListAdapter(Context c, Cursor cur, boolean bool) {
		super(c, cur, bool);
		mInflater = LayoutInflater.from(c);
		mContext = c;
	}
	

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// Recycled views already carry a holder in their tag, so the findViewById lookups below
		// run only the first time a given view is bound.
		TrashListAdapter.ViewHolderTrash holder = (TrashListAdapter.ViewHolderTrash) view.getTag();
		if(holder == null){
			holder = new TrashListAdapter.ViewHolderTrash();	
		
			holder.mContactImage = (ImageView) view.findViewById(R.id.contact_avatar);
			holder.mContactName = (TextView) view.findViewById(R.id.contact_name);
			holder.mContactNumber = (TextView) view.findViewById(R.id.contact_number);
			holder.mMessageTime = (TextView) view.findViewById(R.id.message_received_time);
			holder.messageDuration = (TextView) view.findViewById(R.id.message_time);
			holder.mTanscribedText = (TextView) view.findViewById(R.id.text_content);
			holder.mInboxrow2 = (LinearLayout) view.findViewById(R.id.inboxrow2);
			holder.mInboxPlayerViewLayout = (LinearLayout)view.findViewById(R.id.PlayerViewLayout);
			holder.mPlayButton = (Button) view.findViewById(R.id.InboxButtonPlay);
			holder.mPauseButton = (ImageView) view.findViewById(R.id.MessagePauseButton);
			holder.imgphoneCallback = (ImageView) view.findViewById(R.id.imgphoneCallback);
			holder.imgmessageCallback = (ImageView) view.findViewById(R.id.imgmessageCallback);
			holder.imgshareMessageCallback = (ImageView) view.findViewById(R.id.imgshareMessageCAllback);
			holder.imgurgencyCallback = (ImageView) view.findViewById(R.id.imgurgencyCallback);
			holder.imgSensitivity = (ImageView) view.findViewById(R.id.imgSensitivity);
			holder.trash = new Trash();

			holder.mVoicemailPlayerStartTime = (TextView)view.findViewById(R.id.player_start_time);
			holder.mVoicemailPlayerFinalTime = (TextView)view.findViewById(R.id.player_final_time);
			holder.mVoicemailPlayerSeekBar = (SeekBar)view.findViewById(R.id.voice_mail_play_seekBar);
			holder.ListItemView =view;
			view.setTag(holder);

			// The play button carries the same holder, so its click listener reads the Trash of
			// whatever row the view is bound to at click time.
			holder.mPlayButton.setTag(holder);
		}
		Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
		String msg_time = Utils.convertDateLocaleFormat(cursor.getString(cursor.getColumnIndex("DateAndTime")));
		
    	String transcribe_txt = cursor.getString(cursor.getColumnIndex("TextContent"));
    	
    	// Duration stays 0 when DurationTime is null or not integer text, because Integer.parseInt
    	// throws NumberFormatException for both; the problem is logged and the row shows a zero
    	// duration.
    	int caller_name = 0;
    	try{
    		caller_name = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DurationTime")));
    	}catch(NumberFormatException e){
    		
    		Log.e(TAG,"Number Format Exception for Duration Time");
    	}
    	
    	String time_txt =Utils.timeConversion(caller_name, true);
    	// UnheardStatus must hold integer text here because it is parsed with no guard; the value
    	// 1 makes the row bold further down.
    	int ActualMessagestatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("UnheardStatus")));
    	String callerName = cursor.getString(cursor.getColumnIndex("SenderName"));
    	String callerNumber= cursor.getString(cursor.getColumnIndex("SenderNumber"));
    
    	// The model is rebuilt on every bind so a recycled view never keeps a previous row's
    	// Trash; the urgency, sensitivity and play id checks below all read from it.
    	holder.trash = prepareTrashFromCursor(cursor);
    	
    	holder.mContactName.setText(callerName);
    	
    	// When the name equals the number, ignoring case, the number line is left empty so the
    	// same text is not shown twice. callerNumber must be non-null here.
    	if (callerNumber.equalsIgnoreCase(callerName))
    		holder.mContactNumber.setText("");
    	else
    		holder.mContactNumber.setText(callerNumber);

    	// Setting image into the contacts
		Bitmap image = Utils.getContactImg_Map().get(callerNumber);
		// Images come from a map keyed by sender number; a number with no entry gets the default
		// contact icon.
		if(image != null)
			holder.mContactImage.setImageBitmap(image);
		else
			holder.mContactImage.setImageResource(R.drawable.contact_def_ic);
		
		// Each reply flag shows its icon only when the value is exactly 1; any other value hides
		// it. Both branches set visibility so recycled views do not keep an earlier row's icon.
		int ActualCallbackPhoneNumestatus =cursor.getInt(cursor.getColumnIndex("PhonenumberReply"));
		int ActualCallbackMessageStatus =cursor.getInt(cursor.getColumnIndex("MessageReply"));
		int ActualShareMessageStatus =cursor.getInt(cursor.getColumnIndex("ShareMessageReoly"));
		
		if(ActualCallbackPhoneNumestatus==1){
			holder.imgphoneCallback.setVisibility(View.VISIBLE);
			
		}else{
			holder.imgphoneCallback.setVisibility(View.GONE);
			
			
		}
		if(ActualCallbackMessageStatus==1){
			holder.imgmessageCallback.setVisibility(View.VISIBLE);
		}else{
			holder.imgmessageCallback.setVisibility(View.GONE);
		}
		if(ActualShareMessageStatus==1){
			holder.imgshareMessageCallback.setVisibility(View.VISIBLE);
		}else{
			holder.imgshareMessageCallback.setVisibility(View.GONE);
		}
        
		// The urgency icon shows only for the text urgent, in any letter case; null or any other
		// value hides it.
		if(holder.trash.getUrgency()!=null){
			if(holder.trash.getUrgency().equalsIgnoreCase("urgent")){
	        	holder.imgurgencyCallback.setVisibility(View.VISIBLE);
	        }
	        else{
	        	holder.imgurgencyCallback.setVisibility(View.GONE);
	        }
		}
		else
			holder.imgurgencyCallback.setVisibility(View.GONE);
		
        // The sensitivity icon shows only for the text private, in any letter case; null or any
        // other value hides it.
        if(holder.trash.getSensitivity()!=null){
        	if(holder.trash.getSensitivity().equalsIgnoreCase("private")){
            	holder.imgSensitivity.setVisibility(View.VISIBLE);
            }
        	else
            {
           		holder.imgSensitivity.setVisibility(View.GONE);
           	}
        }
        else
            holder.imgSensitivity.setVisibility(View.GONE);
		
		holder.mMessageTime.setText(msg_time);
		holder.mTanscribedText.setText(transcribe_txt);
		holder.messageDuration.setText(time_txt);
	
		// Unheard rows (status 1) are bold in all five text fields. Every other value resets them
		// to normal, which recycled views need.
		if (ActualMessagestatus == 1) {
			holder.mContactName.setTypeface(null, Typeface.BOLD);
			holder.mMessageTime.setTypeface(null, Typeface.BOLD);
			holder.messageDuration.setTypeface(null, Typeface.BOLD);
			holder.mContactNumber.setTypeface(null, Typeface.BOLD);
			holder.mTanscribedText.setTypeface(null, Typeface.BOLD);
		}
		else {
			holder.mContactName.setTypeface(null, Typeface.NORMAL);
			holder.mMessageTime.setTypeface(null, Typeface.NORMAL);
			holder.messageDuration.setTypeface(null, Typeface.NORMAL);
			holder.mContactNumber.setTypeface(null, Typeface.NORMAL);
			holder.mTanscribedText.setTypeface(null, Typeface.NORMAL);
		}
		
		// The listener is replaced on every bind. Clicks do nothing when the activity returns no
		// fragment or when the fragment's ismCABMode returns true.
		holder.mPlayButton.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				TrashFragment frg = (TrashFragment) ((NavigationActivity)mContext).getFragment();
				if(frg!=null){
					if(frg.ismCABMode()==true){
						return;
					}
					
					// This holder comes from the clicked button's tag and shadows the outer
					// holder, so it always refers to the row bound at click time.
					ViewHolderTrash holder = (ViewHolderTrash) v.getTag();	
					
					// The player is initialised with the trash mailbox value from the shared
					// preferences object, then prepared with this row's view and model before the
					// id is recorded.
					AudioPlayImpl.initialize(mContext, Utils.getresponseSharedPref().getMailBoxTrash());
					AudioPlayImpl.preparePlayer(holder.ListItemView, holder.trash);															
					// The row's _id text must parse as an int. The stored id is then passed to the
					// fragment and also decides which row shows the player on the redraw.
					playing_id = Integer.parseInt(holder.trash.getId());
					
					TrashFragment.setCurTrashItem(holder.trash);
					
					((TrashFragment) ((NavigationActivity)mContext).getFragment()).playAudioPlayer(playing_id);
					((TrashFragment) ((NavigationActivity)mContext).getFragment()).setPlayingId(playing_id);
					// Redraws every bound row, so the row that was playing falls back to its
					// normal layout and the clicked row shows the player.
					notifyDataSetChanged();
				}
				
				
			}
			
			});
		
		// Example: after a click on the row with _id 7, playing_id is 7. On the redraw only that
		// row hides its summary row and duration, shows the player with the pressed background and
		// gets a pause handler; every other row takes the else branch.
		if(playing_id == Integer.parseInt(holder.trash.getId())){
			holder.mInboxrow2.setVisibility(View.GONE);
			holder.messageDuration.setVisibility(View.GONE);
			holder.mInboxPlayerViewLayout.setVisibility(View.VISIBLE);
			holder.ListItemView.setBackgroundResource(R.color.list_background_pressed);
			
			
			// Connects this row's time labels and seek bar to the player so they reflect its
			// progress after each redraw.
			AudioPlayImpl.changeViewofPlayer(view, holder.mVoicemailPlayerStartTime, holder.mVoicemailPlayerFinalTime, holder.mVoicemailPlayerSeekBar, "TrashListAdapter.bindView");		
			holder.mPauseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					AudioPlayImpl.playPauseAudio();
				}
			});
		}else{
			holder.mInboxrow2.setVisibility(View.VISIBLE);
			holder.messageDuration.setVisibility(View.VISIBLE);
			holder.mInboxPlayerViewLayout.setVisibility(View.GONE);
			// The fragment chooses the background for rows that are not playing. Any exception,
			// such as a context that is not a NavigationActivity or a fragment that is not a
			// TrashFragment, is logged and the background is left as it was.
			try{
				((TrashFragment) ((NavigationActivity) mContext).getFragment()).setBackground(holder.ListItemView);
			}catch(Exception e){
				Log.e(TAG, "Error while setting background in Trash Fragment");
			}
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Every row inflates the same expanded item layout; its child views are looked up later in
		// bindView, not here.
		final View view = mInflater.inflate(R.layout.inbox_list_item_exapanded, parent, false);		
		return view;
	}
	
	/**
	 * Copies each known column into a new Trash, skipping columns missing from the cursor (index
	 * -1) and null values, so those fields keep whatever Trash's constructor set. Status columns
	 * become booleans that are true only for the exact text 1; for example, 1 gives true, while 0
	 * or 2 give false.
	 */
	public Trash prepareTrashFromCursor(Cursor cursor){
		Trash trash = new Trash();
		
		if(-1 !=cursor.getColumnIndex("_id") && cursor.getString(cursor.getColumnIndex("_id"))!=null){
			trash.setId(cursor.getString(cursor.getColumnIndex("_id")));
		}
		
		if(-1 !=cursor.getColumnIndex("Uid") && cursor.getString(cursor.getColumnIndex("Uid"))!=null){
			trash.setUId(cursor.getString(cursor.getColumnIndex("Uid")));
		}
		if(-1 !=cursor.getColumnIndex("MessageId") && cursor.getString(cursor.getColumnIndex("MessageId"))!=null){
			trash.setMessageId(cursor.getString(cursor.getColumnIndex("MessageId")));
		}
		
		if(-1 !=cursor.getColumnIndex("SenderNumber") && cursor.getString(cursor.getColumnIndex("SenderNumber"))!=null){
			trash.setSenderNumber((cursor.getString(cursor.getColumnIndex("SenderNumber"))));
		}
		
		if(-1 !=cursor.getColumnIndex("ReceiverNumber") && cursor.getString(cursor.getColumnIndex("ReceiverNumber"))!=null){
			trash.setReceiverNumber((cursor.getString(cursor.getColumnIndex("ReceiverNumber"))));
		}
		
		if(-1 !=cursor.getColumnIndex("DateAndTime") && cursor.getString(cursor.getColumnIndex("DateAndTime"))!=null){
			trash.setDateAndTime((cursor.getString(cursor.getColumnIndex("DateAndTime"))));
		}
				
		if(-1 !=cursor.getColumnIndex("DurationTime") && cursor.getString(cursor.getColumnIndex("DurationTime"))!=null){ 
			trash.setDurationTime((cursor.getString(cursor.getColumnIndex("DurationTime"))));
		}
		
		if(-1 !=cursor.getColumnIndex("AmrFile") && cursor.getString(cursor.getColumnIndex("AmrFile"))!=null){
			trash.setAmrFile(cursor.getString(cursor.getColumnIndex("AmrFile")));
		}
		if(-1 !=cursor.getColumnIndex("UnheardStatus") && cursor.getString(cursor.getColumnIndex("UnheardStatus"))!=null){
			if(cursor.getString(cursor.getColumnIndex("UnheardStatus")).equals("1")){
				trash.setUnheardStatus(true);
			}else{
				trash.setUnheardStatus(false);
			}
		}
		if(-1 !=cursor.getColumnIndex("RecentStatus") && cursor.getString(cursor.getColumnIndex("RecentStatus"))!=null){
			if("1".equals(cursor.getString(cursor.getColumnIndex("RecentStatus")))){
				trash.setRecentStatus(true);
			}else{
				trash.setRecentStatus(false);
			}
		}

		if(-1 !=cursor.getColumnIndex("DeletedStatus") && cursor.getString(cursor.getColumnIndex("DeletedStatus"))!=null){
			if(cursor.getString(cursor.getColumnIndex("DeletedStatus")).equals("1")){
				trash.setDeletedStatus(true);
			}else{
				trash.setDeletedStatus(false);
			}
		}
	    
		if(-1 !=cursor.getColumnIndex("ServerAvailability") && cursor.getString(cursor.getColumnIndex("ServerAvailability"))!=null){
			if(cursor.getString(cursor.getColumnIndex("ServerAvailability")).equals("1")){
				trash.setServerAvailability(true);
			}else{
				trash.setServerAvailability(false);
			}
		}

		if(-1 !=cursor.getColumnIndex("TextContent") && cursor.getString(cursor.getColumnIndex("TextContent"))!=null){
			trash.setTextContent(cursor.getString(cursor.getColumnIndex("TextContent")));
		}
		if(-1 !=cursor.getColumnIndex("UrgencyLevel") && cursor.getString(cursor.getColumnIndex("UrgencyLevel"))!=null){
			
			trash.setUrgency(cursor.getString(cursor.getColumnIndex("UrgencyLevel")));
		}
		
		// Sensitivity alone also skips an empty string, since TextUtils.isEmpty treats null and
		// empty text the same way.
		final int columnSenstitivityLevelIndex = cursor.getColumnIndex("SensitivityLevel");
		if (-1 != columnSenstitivityLevelIndex) {
			final String senstitivity = cursor.getString(columnSenstitivityLevelIndex);
			if (!TextUtils.isEmpty(senstitivity)) {
				trash.setSensitivity(senstitivity);
			}
		}
		if(-1 !=cursor.getColumnIndex("PhonenumberReply") && cursor.getString(cursor.getColumnIndex("PhonenumberReply"))!=null){
			trash.setPhonenumberReply(cursor.getString(cursor.getColumnIndex("PhonenumberReply")));
		}
		if(-1 !=cursor.getColumnIndex("MessageReply") && cursor.getString(cursor.getColumnIndex("MessageReply"))!=null){
			
			trash.setMessageReply(cursor.getString(cursor.getColumnIndex("MessageReply")));
		}
		if(-1 !=cursor.getColumnIndex("ShareMessageReoly") && cursor.getString(cursor.getColumnIndex("ShareMessageReoly"))!=null){
			trash.setShareMessageReply(cursor.getString(cursor.getColumnIndex("ShareMessageReoly")));
		}
		return trash;
	}

}

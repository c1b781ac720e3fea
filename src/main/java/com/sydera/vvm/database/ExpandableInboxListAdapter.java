package com.sydera.vvm.database;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.sydera.vvm.R;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.ui.AudioPlayImpl;
import com.sydera.vvm.ui.InboxFragment;
import com.sydera.vvm.ui.NavigationActivity;

import java.util.HashMap;

/**
 * Expandable inbox list with one group per sender and one child per message. Group and child rows
 * share ViewHolder and playing_id, so the playing message is highlighted whether it shows as a
 * single-message group or as a child.
 */
public class ExpandableInboxListAdapter extends SimpleCursorTreeAdapter
	{
		/**
		 * Shared by group and child rows. Each bind path fills only the views its layout has, so
		 * the other fields stay null.
		 */
		public static class ViewHolder
		{
			private TextView	mContactName, mContactNumber, mMessageTime,
							messageDuration, mTanscribedText;
			private LinearLayout mInboxrow2, mInboxPlayerViewLayout;
			private ImageView mPauseButton,mStopButton,imgphoneCallbackExpand, imgmessageCallbackExpand, imgSensitivityExpand,
			imgshareMessageCallbackExpand, imgurgencyCallbackExpand, imgphoneCallbackChildExpand, 
			imgmessageCallbackChildExpand, imgshareMessageCallbackChildExpand, mContactImage;
			private Button mPlayButton;
			public TextView mVoicemailPlayerStartTime, mVoicemailPlayerFinalTime;
			public SeekBar mVoicemailPlayerSeekBar;
			public Inbox inbox;
			public View ListItemView;
			public boolean isExpandingAllowed;
		}

		private String	LOG_TAG	= getClass().getCanonicalName();
		/**
		 * Id of the message whose player is shown, or -1 when none. Rows whose inbox id equals it
		 * are bound with the player layout instead of the summary row.
		 */
		public int playing_id = -1;
		private Context					mContext;
		private InboxFragment			mActivity;
		/**
		 * Maps a group's _id, which is also its loader id, to that group's position in the group
		 * cursor at the time its children were requested.
		 */
		protected HashMap<Integer, Integer> mGroupMap;

		public ExpandableInboxListAdapter (InboxFragment context, 
				Cursor cursor,int groupLayout, int childLayout, 
							    String[] 	groupFrom,int[]  groupTo, 
						            String[]  childrenFrom,int[]  childrenTo)
		{
			super(context.getActivity(), cursor, groupLayout, groupFrom, groupTo,
			      childLayout, childrenFrom, childrenTo);
			mContext = context.getActivity();
			mActivity = context;
			mGroupMap = new HashMap<Integer, Integer>();
		}
		
		/**
		 * Returns null because CursorTreeAdapter accepts that, and the children arrive later
		 * through setChildrenCursor once the loader for this group finishes.
		 */
		@Override
		protected Cursor getChildrenCursor(Cursor cursor)
		{
			int position = cursor.getPosition();
			int groupId = cursor.getInt(cursor.getColumnIndex("_id"));
			Bundle args = new Bundle();
			args.putString("SenderNumber", cursor.getString(cursor
			                                                .getColumnIndex("SenderNumber")));
			// Record the position before starting the loader so the mapping exists by the time the
			// loader callback runs.
			mGroupMap.put(groupId, position);
			// Children are delivered asynchronously through the fragment's loader callbacks
			Loader<Cursor> loader = LoaderManager.getInstance(mActivity).getLoader(groupId);
			// An existing, unreset loader is restarted so a re-expanded group queries again with
			// the current sender. Otherwise a new loader is created.
			if (loader != null && !loader.isReset())
				LoaderManager.getInstance(mActivity).restartLoader(groupId, args, mActivity);
			else
				LoaderManager.getInstance(mActivity).initLoader(groupId, args, mActivity);
			return (null);
		}
		
		public HashMap<Integer, Integer> getGroupMap()
		{
			return (mGroupMap);
		}
		
		@Override
		protected void bindChildView(View view,Context context, Cursor cursor, boolean isLastChild)
		{
			super.bindChildView(view, context, cursor, isLastChild);
			// Views are recycled, so the holder is built only the first time this view is bound.
			// Every later bind overwrites its contents.
			ViewHolder finalHolder = (ExpandableInboxListAdapter.ViewHolder) view.getTag();
			if (finalHolder == null)
			{
				finalHolder = new ViewHolder();
				finalHolder.mContactName = (TextView) view.findViewById(R.id.contact_name);
				finalHolder.mContactNumber = (TextView) view.findViewById(R.id.contact_number);
				finalHolder.mMessageTime = (TextView) view.findViewById(R.id.message_received_time);
				finalHolder.messageDuration = (TextView) view.findViewById(R.id.message_time);
				finalHolder.mTanscribedText = (TextView) view.findViewById(R.id.text_content);
				finalHolder.mInboxrow2=(LinearLayout) view.findViewById(R.id.inboxrow2);
				finalHolder.mInboxPlayerViewLayout=(LinearLayout)view.findViewById(R.id.PlayerViewLayout);
				finalHolder.mPlayButton=(Button)view.findViewById(R.id.InboxButtonPlay);
				finalHolder.mPauseButton = (ImageView) view.findViewById(R.id.MessagePauseButton);
				finalHolder.inbox = new Inbox();
				finalHolder.mVoicemailPlayerStartTime = (TextView) view.findViewById(R.id.player_start_time);
				finalHolder.mVoicemailPlayerFinalTime = (TextView) view.findViewById(R.id.player_final_time);
				finalHolder.mVoicemailPlayerSeekBar = (SeekBar) view.findViewById(R.id.voice_mail_play_seekBar);
				finalHolder.imgurgencyCallbackExpand=(ImageView)view.findViewById(R.id.imgurgencyCallback);
				finalHolder.imgSensitivityExpand=(ImageView)view.findViewById(R.id.imgSensitivity);
				finalHolder.mContactImage = (ImageView) view.findViewById(R.id.contact_avatar);
				finalHolder.ListItemView = view;
				finalHolder.imgphoneCallbackChildExpand=(ImageView)view.findViewById(R.id.imgphoneCallbackExpand);
				finalHolder.imgmessageCallbackChildExpand=(ImageView)view.findViewById(R.id.imgmessageCallbackExpand);
				finalHolder.imgshareMessageCallbackChildExpand=(ImageView)view.findViewById(R.id.imgshareMessageCallbackExpand);
				view.setTag(finalHolder);
				// The play button carries the holder so a click handler can recover the row from
				// the clicked view alone.
				finalHolder.mPlayButton.setTag(finalHolder);
			}

			int durationTime = cursor.getInt(cursor.getColumnIndex("DurationTime"));
			String senderName = cursor.getString(cursor.getColumnIndex("SenderName"));
			String senderNumber = cursor.getString(cursor.getColumnIndex("SenderNumber"));
			String datetime = Utils.convertDateLocaleFormat(cursor.getString(cursor.getColumnIndex("DateAndTime")));
			String duration = Utils.timeConversion(durationTime, false);
			String text = cursor.getString(cursor.getColumnIndex("TextContent"));
			int mUnreadStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("UnheardStatus")));
			String urgencyLevel= cursor.getString(cursor.getColumnIndex("UrgencyLevel"));
			String sensitivityLevel=cursor.getString(cursor.getColumnIndex("SensitivityLevel"));
			int phonenoReply=cursor.getInt(cursor.getColumnIndex("PhonenumberReply"));
			int messageReply=cursor.getInt(cursor.getColumnIndex("MessageReply"));
			int shareMessageReply=cursor.getInt(cursor.getColumnIndex("ShareMessageReoly"));
			// Each flag sets both VISIBLE and GONE because a recycled view may still show the
			// previous message's icons.
			if(phonenoReply==1){
				finalHolder.imgphoneCallbackChildExpand.setVisibility(View.VISIBLE);
			}else{
				finalHolder.imgphoneCallbackChildExpand.setVisibility(View.GONE);
			}
			if(messageReply==1){
				finalHolder.imgmessageCallbackChildExpand.setVisibility(View.VISIBLE);
			}else{
				finalHolder.imgmessageCallbackChildExpand.setVisibility(View.GONE);
			}
			if(shareMessageReply==1){
				finalHolder.imgshareMessageCallbackChildExpand.setVisibility(View.VISIBLE);
			}else{
				finalHolder.imgshareMessageCallbackChildExpand.setVisibility(View.GONE);
			}
			Bitmap img = (Bitmap) Utils.getContactImg_Map().get(senderNumber);
			if(img != null)
				finalHolder.mContactImage.setImageBitmap(img);
			else
				finalHolder.mContactImage.setImageResource(R.drawable.contact_def_ic); 
			// A null level hides the icon, so a recycled view does not keep the previous row's state.
			if(urgencyLevel!= null){
			if(urgencyLevel.equalsIgnoreCase("urgent")){
				finalHolder.imgurgencyCallbackExpand.setVisibility(View.VISIBLE);
			}else{
				finalHolder.imgurgencyCallbackExpand.setVisibility(View.GONE);
			}
			}
			else
				finalHolder.imgurgencyCallbackExpand.setVisibility(View.GONE);
			
			if(sensitivityLevel!= null){
			if(sensitivityLevel.equalsIgnoreCase("private")){
				finalHolder.imgSensitivityExpand.setVisibility(View.VISIBLE);
			}else{
				finalHolder.imgSensitivityExpand.setVisibility(View.GONE);
			}
			}
			else
				finalHolder.imgSensitivityExpand.setVisibility(View.GONE);
			finalHolder.mContactName.setText(senderName);
			// When the name is just the number, the number line is blanked so it is not shown
			// twice.
			if (senderNumber.equalsIgnoreCase(senderName))
				finalHolder.mContactNumber.setText("");
			else
				finalHolder.mContactNumber.setText(senderNumber);

			try
			{
					Integer.parseInt(cursor.getString(cursor.getColumnIndex("DurationTime")));
			}
			catch (NumberFormatException e)
			{
				Log.e(LOG_TAG, "Number Format Exception for Duration Time");
			}
			finalHolder.mMessageTime.setText(datetime);
			finalHolder.messageDuration.setText("(" + duration + ")");
			finalHolder.mTanscribedText.setText(text);
			if (mUnreadStatus == 1)
			{
				finalHolder.mMessageTime.setTypeface(null, Typeface.BOLD);
				finalHolder.messageDuration.setTypeface(null, Typeface.BOLD);
				finalHolder.mTanscribedText.setTypeface(null, Typeface.BOLD);
				finalHolder.mContactName.setTypeface(null, Typeface.BOLD);
				finalHolder.mContactNumber.setTypeface(null, Typeface.BOLD);
			}
			else
			{
				finalHolder.mMessageTime.setTypeface(null, Typeface.NORMAL);
				finalHolder.messageDuration.setTypeface(null, Typeface.NORMAL);
				finalHolder.mTanscribedText.setTypeface(null, Typeface.NORMAL);
				finalHolder.mContactName.setTypeface(null, Typeface.NORMAL);
				finalHolder.mContactNumber.setTypeface(null, Typeface.NORMAL);
			}
			
			// Replaced on every bind so click handlers act on the message now shown, not on the
			// one this view last held.
			finalHolder.inbox = new InboxTableHandler(context).prepareInboxFromCursor(cursor);
			// Final copy so the click listeners can capture the holder.
			final ViewHolder clickHolder = finalHolder;
			finalHolder.mPlayButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					playAudio(v, clickHolder);
				}
			});
			// Only the playing message shows the player controls. All others get the summary row
			// and the normal background.
			if (playing_id==Integer.parseInt(finalHolder.inbox.getId()))
			{
				finalHolder.mInboxrow2.setVisibility(View.GONE);
				finalHolder.mInboxPlayerViewLayout.setVisibility(View.VISIBLE);
				finalHolder.messageDuration.setVisibility(View.GONE);
				finalHolder.ListItemView.setBackgroundResource(R.color.list_background_pressed);
				AudioPlayImpl.changeViewofPlayer(view, finalHolder.mVoicemailPlayerStartTime, finalHolder.mVoicemailPlayerFinalTime, finalHolder.mVoicemailPlayerSeekBar,"ExpandInbox.bindChildView");
				finalHolder.mPauseButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Toggles an existing player. If no player exists, playback starts again
						// for this row.
						if(AudioPlayImpl.audioPlayer!=null)
							AudioPlayImpl.playPauseAudio();
						else
							playAudio(v, clickHolder);
						
					}
				});
				
				
			}
			else
			{
				finalHolder.mInboxrow2.setVisibility(View.VISIBLE);
				finalHolder.mInboxPlayerViewLayout.setVisibility(View.GONE);
				finalHolder.ListItemView.setBackgroundResource(R.color.list_background);
			}
			
		}
		
		/**
		 * Starts playback for the row in the holder. The pause button carries no tag, so its
		 * clicks fall back to the holder passed in.
		 */
		private void playAudio(View v, final ViewHolder holder)
		{
			// The context must be a NavigationActivity. Nothing plays when there is no fragment or
			// while ismCABMode() is true.
			InboxFragment inboxFrag = ((InboxFragment)((NavigationActivity)mContext).getFragment());
			if (inboxFrag == null)
				return;
			if(inboxFrag.ismCABMode())
				return;
			ViewHolder finalHolder = (ViewHolder) v.getTag();
			if (finalHolder == null)
			{
				finalHolder = holder;
			}
			
			// Initialize must run before preparePlayer, which uses the player set up here.
			AudioPlayImpl.initialize(mContext,Utils.getresponseSharedPref().getMailBoxInbox());
			AudioPlayImpl.preparePlayer(finalHolder.ListItemView,finalHolder.inbox);
			playing_id=Integer.parseInt(finalHolder.inbox.getId());
			InboxFragment.setCurInboxItem(finalHolder.inbox);
			inboxFrag.playAudioPlayer(playing_id);
			inboxFrag.setPlayingId(playing_id);
			// Rebinds all rows so the new playing row switches to the player layout and the old
			// one reverts. False keeps the child cursors open.
			notifyDataSetChanged(false);
		}
		
		/**
		 * A group with one message is shown like that message. A larger group shows only the
		 * sender, the message count and no per-message icons.
		 */
		@Override
		protected void bindGroupView(View view, final Context context, Cursor cursor,
				                     boolean isExpanded)
		{
			super.bindGroupView(view, context, cursor, isExpanded);
			ViewHolder finalHolder = (ExpandableInboxListAdapter.ViewHolder) view.getTag();
			if (finalHolder == null)
			{
				finalHolder = new ViewHolder();
				finalHolder.mContactImage = (ImageView) view.findViewById(R.id.contact_avatar);
				finalHolder.mContactName = (TextView) view.findViewById(R.id.contact_name);
				finalHolder.mContactNumber = (TextView) view.findViewById(R.id.contact_number);
				finalHolder.mMessageTime = (TextView) view.findViewById(R.id.message_received_time);
				finalHolder.messageDuration = (TextView) view.findViewById(R.id.message_time);
				finalHolder.mTanscribedText = (TextView) view.findViewById(R.id.text_content);
				finalHolder.mInboxrow2=(LinearLayout) view.findViewById(R.id.inboxrow2);
				finalHolder.mInboxPlayerViewLayout=(LinearLayout)view.findViewById(R.id.PlayerViewLayout);
				finalHolder.mPlayButton=(Button)view.findViewById(R.id.InboxButtonPlay);
				finalHolder.mPauseButton = (ImageView) view.findViewById(R.id.MessagePauseButton); 
				finalHolder.imgphoneCallbackExpand=(ImageView)view.findViewById(R.id.imgphoneCallbackExpand);
				finalHolder.imgmessageCallbackExpand=(ImageView)view.findViewById(R.id.imgmessageCallbackExpand);
				finalHolder.imgshareMessageCallbackExpand=(ImageView)view.findViewById(R.id.imgshareMessageCallbackExpand);
				finalHolder.imgurgencyCallbackExpand=(ImageView)view.findViewById(R.id.imgurgencyCallbackExpand);
				finalHolder.imgSensitivityExpand=(ImageView)view.findViewById(R.id.imgSensitivityExpand);
				finalHolder.inbox = new Inbox();
				finalHolder.mVoicemailPlayerStartTime = (TextView) view.findViewById(R.id.player_start_time);
				finalHolder.mVoicemailPlayerFinalTime = (TextView) view.findViewById(R.id.player_final_time);
				finalHolder.mVoicemailPlayerSeekBar = (SeekBar) view.findViewById(R.id.voice_mail_play_seekBar);
				finalHolder.ListItemView = view;
				view.setTag(finalHolder);
				finalHolder.mPlayButton.setTag(finalHolder);
			}
			
			// Stays 0 when DurationTime is not a number, so the duration is still formatted.
			int durationTime = 0;
			String datetime = Utils.convertDateLocaleFormat(cursor.getString(cursor.getColumnIndex("DateAndTime")));
			String msgText = cursor.getString(cursor.getColumnIndex("TextContent"));
			try
			{
				durationTime = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DurationTime")));
			}
			catch (NumberFormatException e)
			{
				Log.e(LOG_TAG, "Number Format Exception for Duration Time");
			}
			String duration = null;
			duration = Utils.timeConversion(durationTime, false);
			String senderName = cursor.getString(cursor.getColumnIndex("SenderName"));
			String senderNumber = cursor.getString(cursor.getColumnIndex("SenderNumber"));
			finalHolder.inbox = new InboxTableHandler(context).prepareInboxFromCursor(cursor);
			Bitmap contactImage = (Bitmap) Utils.getContactImg_Map().get(senderNumber);
			if(contactImage != null)
				finalHolder.mContactImage.setImageBitmap(contactImage);
			else
				finalHolder.mContactImage.setImageResource(R.drawable.contact_def_ic);

			// Collect reply flags and unread count over all inbox messages from this sender
			Uri inboxCaller = InboxTableContentProvider.CONTENT_URI;
			String[] projectionCaller = new String[] { "PhonenumberReply","MessageReply","ShareMessageReoly", "UnheardStatus" };
			// The unbalanced parentheses form valid SQL only when the whole selection is wrapped
			// in parentheses, giving "(SenderNumber = ?) AND (FolderState = n)".
			String selectionCaller = "SenderNumber = ?) AND (FolderState = " + Utils.FolderState.INBOX.ordinal();
			String[] selectionArgsCaller = new String[] { senderNumber };
			Cursor cursorCaller = context.getContentResolver().query(inboxCaller,projectionCaller, selectionCaller, selectionArgsCaller, null);
			int mInboxCountunread=0;
			// Icons are reset on every row, so the last row returned decides them. If no rows come
			// back, icons and typefaces keep their recycled state.
			while(cursorCaller!=null && cursorCaller.moveToNext()){
				int phonenoReply=cursorCaller.getInt(cursorCaller.getColumnIndex("PhonenumberReply"));
				int messageReply=cursorCaller.getInt(cursorCaller.getColumnIndex("MessageReply"));
				int shareMessageReply=cursorCaller.getInt(cursorCaller.getColumnIndex("ShareMessageReoly"));
				// Sums the unheard flags. For example, statuses 1, 0, 1 give 2, and any total
				// above 0 bolds the group.
				mInboxCountunread+=Integer.parseInt(cursorCaller.getString(cursorCaller.getColumnIndex("UnheardStatus")));
				String sensitivityLevel=cursor.getString(cursor.getColumnIndex("SensitivityLevel"));
				String urgencyLevel= cursor.getString(cursor.getColumnIndex("UrgencyLevel"));
				if(phonenoReply==1){
					finalHolder.imgphoneCallbackExpand.setVisibility(View.VISIBLE);
				}else{
					finalHolder.imgphoneCallbackExpand.setVisibility(View.GONE);
				}
				if(messageReply==1){
					finalHolder.imgmessageCallbackExpand.setVisibility(View.VISIBLE);
				}else{
					finalHolder.imgmessageCallbackExpand.setVisibility(View.GONE);
				}
				if(shareMessageReply==1){
					finalHolder.imgshareMessageCallbackExpand.setVisibility(View.VISIBLE);
				}else{
					finalHolder.imgshareMessageCallbackExpand.setVisibility(View.GONE);
				}
				if(urgencyLevel!= null){
					if(urgencyLevel.equalsIgnoreCase("urgent")){
					finalHolder.imgurgencyCallbackExpand.setVisibility(View.VISIBLE);
				}else{
					finalHolder.imgurgencyCallbackExpand.setVisibility(View.GONE);
				}
				}
				else
					finalHolder.imgurgencyCallbackExpand.setVisibility(View.GONE);
				if(sensitivityLevel!= null){
				if(sensitivityLevel.equalsIgnoreCase("private")){
					finalHolder.imgSensitivityExpand.setVisibility(View.VISIBLE);
				}else{
					finalHolder.imgSensitivityExpand.setVisibility(View.GONE);
				}
				}
				else
					finalHolder.imgSensitivityExpand.setVisibility(View.GONE);
				if(mInboxCountunread>0){

					finalHolder.mContactName.setTypeface(null, Typeface.BOLD);
					finalHolder.mMessageTime.setTypeface(null, Typeface.BOLD);
					finalHolder.messageDuration.setTypeface(null, Typeface.BOLD);
					finalHolder.mContactNumber.setTypeface(null, Typeface.BOLD);
					finalHolder.mTanscribedText.setTypeface(null, Typeface.BOLD);
				}else{
					finalHolder.mContactName.setTypeface(null, Typeface.NORMAL);
					finalHolder.mMessageTime.setTypeface(null, Typeface.NORMAL);
					finalHolder.messageDuration.setTypeface(null, Typeface.NORMAL);
					finalHolder.mContactNumber.setTypeface(null, Typeface.NORMAL);
					finalHolder.mTanscribedText.setTypeface(null, Typeface.NORMAL);
				}
			}
			// Closed here because the cursor is created per bind and nothing else holds it.
			if (cursorCaller != null)
				cursorCaller.close();
			
			finalHolder.mContactName.setText(senderName);
			if (senderNumber.equalsIgnoreCase(senderName))
				finalHolder.mContactNumber.setText("");
			else
				finalHolder.mContactNumber.setText(senderNumber);

			// The count is 0 until this group's loader has delivered its children, so such a group
			// takes the multi-message branch.
			int groupCount = getChildrenCount(cursor.getPosition());
			// An expanded group always allows toggling, so it can be collapsed even with a single
			// child.
			finalHolder.isExpandingAllowed = (groupCount > 1) ? true : false;
			
			if (isExpanded)
				finalHolder.isExpandingAllowed = true;
			if (groupCount == 1) 
			{
				finalHolder.mTanscribedText.setVisibility(View.VISIBLE);
				finalHolder.messageDuration.setVisibility(View.VISIBLE);
				finalHolder.mPlayButton.setVisibility(View.VISIBLE);
				finalHolder.mMessageTime.setText(datetime);
				finalHolder.mTanscribedText.setText(msgText);
				finalHolder.messageDuration.setText("(" + duration + ")");				
				if (playing_id==Integer.parseInt(finalHolder.inbox.getId()))
				{
					finalHolder.mInboxrow2.setVisibility(View.GONE);
					finalHolder.messageDuration.setVisibility(View.GONE);
					finalHolder.mInboxPlayerViewLayout.setVisibility(View.VISIBLE);
					AudioPlayImpl.changeViewofPlayer(view, finalHolder.mVoicemailPlayerStartTime, finalHolder.mVoicemailPlayerFinalTime,finalHolder.mVoicemailPlayerSeekBar,"ExpInbox bindGroup");
					finalHolder.mPauseButton.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							AudioPlayImpl.playPauseAudio();
						}
					});
					finalHolder.ListItemView.setBackgroundResource(R.color.list_background_pressed);
				}
				else
				{
					finalHolder.mInboxrow2.setVisibility(View.VISIBLE);
					finalHolder.messageDuration.setVisibility(View.VISIBLE);
					finalHolder.mInboxPlayerViewLayout.setVisibility(View.GONE);
					finalHolder.ListItemView.setBackgroundResource(R.color.list_background);
				}

			}
			else
			{
				// For example, 3 children show "(3 Messages)".
				finalHolder.mMessageTime.setText("(" + groupCount + " Messages)");
				finalHolder.mTanscribedText.setVisibility(View.INVISIBLE);
				finalHolder.messageDuration.setVisibility(View.INVISIBLE);
				finalHolder.mPlayButton.setVisibility(View.INVISIBLE);
				// A multi-message group never shows the player, even when one of its messages is
				// playing.
				finalHolder.mInboxPlayerViewLayout.setVisibility(View.GONE);
				finalHolder.ListItemView.setBackgroundResource(R.color.list_background);
				finalHolder.imgSensitivityExpand.setVisibility(View.GONE);
				finalHolder.imgurgencyCallbackExpand.setVisibility(View.GONE);
				finalHolder.imgshareMessageCallbackExpand.setVisibility(View.GONE);
				finalHolder.imgmessageCallbackExpand.setVisibility(View.GONE);
				finalHolder.imgphoneCallbackExpand.setVisibility(View.GONE);
			}
			
			finalHolder.mPlayButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					InboxFragment inboxFrag = ((InboxFragment)((NavigationActivity)mContext).getFragment());
					if (inboxFrag == null)
						return;
					if(inboxFrag.ismCABMode())
						return;
					// The tag set when the holder was built identifies this group's current
					// message.
					ViewHolder finalHolder = (ViewHolder) v.getTag();
					AudioPlayImpl.initialize(mContext,"INBOX");
					AudioPlayImpl.preparePlayer(finalHolder.ListItemView,finalHolder.inbox);
					playing_id=Integer.parseInt(finalHolder.inbox.getId());
					inboxFrag.playAudioPlayer(playing_id);
					inboxFrag.setPlayingId(playing_id);
					notifyDataSetChanged(false);
				}
			});
		}
	}

/*
 * Binds a list of Saved voicemail records to expanded list rows and drives in-row playback.
 * getView reuses a ViewHolder stored as each row's tag, then fills in the contact name, number and
 * picture, the time, the duration and the text, shows or hides the reply, urgency and sensitivity
 * icons, and sets bold text for unheard messages. A play click stores the row's position, id and
 * folder state, prepares AudioPlayImpl with that row, asks the SavedFragment from
 * NavigationActivity to play, and then calls notifyDataSetChanged. The rebind then expands the
 * player layout only on the row that matches the stored state.
 */
package com.sydera.vvm.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.datamodel.Saved;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.ui.AudioPlayImpl;
import com.sydera.vvm.ui.AudioPlayer;
import com.sydera.vvm.ui.NavigationActivity;
import com.sydera.vvm.ui.SavedFragment;

import java.util.ArrayList;
import java.util.List;

public class SavedListAdapter extends BaseAdapter {

	public static final String TAG = SavedListAdapter.class.getSimpleName();
	private Context mContext;
	private List<Saved> mProductList;
	private static final GenericLogger logger = GenericLogger.getLogger(SavedFragment.class);

	/**
	 * Static, so it is shared by every instance of this adapter; -1 means no row. It is set on
	 * each play click and compared with the row position in getView.
	 */
	public static int currentlyPlayingPosition = -1;
	private ViewHolder mHolder = null;
	/**
	 * Together with itemState this marks the expanded row by record id and folder state rather
	 * than by list position; -1 until the first play click.
	 */
	public int curPlayId = -1;
	public Utils.FolderState itemState = Utils.FolderState.NONE;

	/**
	 * Holds the ids of checked rows; toggleSelected adds an id that is absent and removes one that
	 * is present.
	 */
	public ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	@Override
	public int getCount() {
		return mProductList.size();
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so a row's id changes whenever the list shifts.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mProductList.get(position);
	}

	public SavedListAdapter(Context context, List<Saved> productList) {
		this.mContext = context;
		this.mProductList = productList;
	}

	/**
	 * When the record at position is null, nothing is bound and convertView is returned as passed,
	 * which may be null.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Saved pro = mProductList.get(position);

		if (pro != null) {

			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// With a null root, the root layout parameters from the layout file are not
				// applied when inflating.
				convertView = infalInflater.inflate(R.layout.saved_list_item_exapanded,
						null);
			}
			
			// A recycled row already carries its holder, so the findViewById lookups below run
			// once per inflated row. mHolder is a field and refers to the row bound last.
			mHolder = (ViewHolder) convertView.getTag();

			if (mHolder == null) {
				mHolder = new ViewHolder();
				mHolder.mContactImage = (ImageView) convertView.findViewById(R.id.contact_avatar);
				mHolder.mContactName = (TextView) convertView.findViewById(R.id.contact_name);
				mHolder.mContactNumber = (TextView) convertView.findViewById(R.id.contact_number);
				mHolder.mMessageTime = (TextView) convertView.findViewById(R.id.message_received_time);
				mHolder.messageDuration = (TextView) convertView.findViewById(R.id.message_time);
				mHolder.mTanscribedText = (TextView) convertView.findViewById(R.id.text_content);
				mHolder.mInboxrow2 = (LinearLayout) convertView.findViewById(R.id.inboxrow2);
				mHolder.mInboxPlayerViewLayout = (LinearLayout) convertView.findViewById(R.id.PlayerViewLayout);
				mHolder.mPlayButton = (Button) convertView.findViewById(R.id.InboxButtonPlay);
				mHolder.mPauseButton = (ImageView) convertView.findViewById(R.id.MessagePauseButton);
				mHolder.imgphoneCallback = (ImageView) convertView.findViewById(R.id.imgphoneCallback);
				mHolder.imgmessageCallback = (ImageView) convertView.findViewById(R.id.imgmessageCallback);
				mHolder.imgshareMessageCallback = (ImageView) convertView.findViewById(R.id.imgshareMessageCAllback);
				mHolder.imgurgencyCallback = (ImageView) convertView.findViewById(R.id.imgurgencyCallback);
				mHolder.imgSensitivity = (ImageView) convertView.findViewById(R.id.imgSensitivity);
				mHolder.mVoicemailPlayerStartTime = (TextView) convertView.findViewById(R.id.player_start_time);
				mHolder.mVoicemailPlayerFinalTime = (TextView) convertView.findViewById(R.id.player_final_time);
				mHolder.mVoicemailPlayerSeekBar = (SeekBar) convertView.findViewById(R.id.voice_mail_play_seekBar);
				mHolder.ListItemView = convertView;
				convertView.setTag(mHolder);
				// Tagging the play button with the holder lets the click handler reach the record
				// bound to that row at click time.
				mHolder.mPlayButton.setTag(mHolder);
				
			}
			// Set on every bind because a recycled row may have shown a different record before.
			mHolder.saved = pro;

			String dttime = pro.getDateAndTime();
			dttime = Utils.convertDateLocaleFormat(dttime);

			String textContent = pro.getTextContent();
			// If the duration fails to parse, 0 stays and 0 is what gets converted for display.
			int iDurationTime = 0;
			try {
				iDurationTime = Integer.parseInt(pro.getDurationTime());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			String strDurationTime = Utils.timeConversion(iDurationTime,true);

			boolean isUnheard = pro.getUnheardStatus();
			String senderNumber = pro.getSenderNumber();

			String strSenderName = Utils.getContactName(mContext, senderNumber);

			// Show the contact name if known, otherwise the number
			if (strSenderName != null) {
				if (mHolder.mContactName != null) {
					mHolder.mContactName.setText(strSenderName);
				} else {
					logger.d("mContactName is null ");
				}
			} else {
				if (mHolder.mContactName != null) {
					mHolder.mContactName.setText(senderNumber);
				} else {
					logger.d("mContactName is null ");
				}
			}

			// equalsIgnoreCase returns false for a null name, so an unknown sender's number
			// appears in both the name field and the number field.
			if (senderNumber.equalsIgnoreCase(strSenderName)) {
				mHolder.mContactNumber.setText("");
			} else {
				mHolder.mContactNumber.setText(senderNumber);
			}

			Bitmap bitmap = Utils.getContactPicture(mContext, senderNumber,false);
			if (bitmap != null) {
				mHolder.mContactImage.setImageBitmap(bitmap);
			} else {
				mHolder.mContactImage.setImageResource(R.drawable.contact_def_ic);
			}

			// The reply flags are strings, and only an exact "1" shows the matching icon; any
			// other value hides it.
			String imgReplyphoneNumber = mHolder.saved.getPhonenumberReply();
			String imgReplymessage = mHolder.saved.getMessageReply();
			String imgReplyShareMessage = mHolder.saved.getShareMessageReply();

			if(imgReplyphoneNumber.equals("1") ){

				mHolder.imgphoneCallback.setVisibility(View.VISIBLE);
			}else{
				mHolder.imgphoneCallback.setVisibility(View.GONE);
			}
			if(imgReplymessage.equals("1")){

				mHolder.imgmessageCallback.setVisibility(View.VISIBLE);
			}else{
				mHolder.imgmessageCallback.setVisibility(View.GONE);
			}
			if(imgReplyShareMessage.equals("1")){

				mHolder.imgshareMessageCallback.setVisibility(View.VISIBLE);
			}else{
				mHolder.imgshareMessageCallback.setVisibility(View.GONE);
			}

			// Urgency is compared to "urgent" ignoring case; a null value hides the icon, as does
			// any other text.
			if(mHolder.saved.getUrgency() != null){

				if (mHolder.saved.getUrgency().equalsIgnoreCase("urgent")){

					mHolder.imgurgencyCallback.setVisibility(View.VISIBLE);
				}else {
					mHolder.imgurgencyCallback.setVisibility(View.GONE);
				}
			} else {
				mHolder.imgurgencyCallback.setVisibility(View.GONE);
			}
			if(mHolder.saved.getSensitivity() != null){
				if (mHolder.saved.getSensitivity().equalsIgnoreCase("private")){

					mHolder.imgSensitivity.setVisibility(View.VISIBLE);
				}else {
					mHolder.imgSensitivity.setVisibility(View.GONE);
				}
			} else {
				mHolder.imgSensitivity.setVisibility(View.GONE);
			}

			mHolder.mMessageTime.setText(dttime);
			mHolder.mTanscribedText.setText(textContent);
			mHolder.messageDuration.setText(strDurationTime);

//			Set proper font style for the unheard or heard messages
			if (isUnheard) {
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

			// The listener is replaced on every bind, so it always captures the position of the
			// current bind.
			mHolder.mPlayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is recorded before the fragment checks below, so it stays
					// updated even when the click is then ignored.
					currentlyPlayingPosition = position;
					
					SavedFragment frg = (SavedFragment) ((NavigationActivity) SavedListAdapter.this.mContext).getFragment();
					if (frg == null)
						return;

					// While ismCABMode() is true, the click only records the position and starts
					// no playback.
					if (frg.ismCABMode())
						return;

					ViewHolder mHolderlocal = (ViewHolder) v.getTag();

					if (mHolderlocal == null) {
						Log.d(TAG, "mHolderlocal is null");
					}
					// The player is initialized with the "Saved" label before preparePlayer
					// receives this row's view and record.
					AudioPlayImpl.initialize(mContext,"Saved");
					AudioPlayImpl.preparePlayer(mHolderlocal.ListItemView,mHolderlocal.saved);
					final String id = mHolderlocal.saved.getId();
					curPlayId = Integer.parseInt(id);
					// Storing the folder state lets getView expand a row only when both the id and
					// the folder state match.
					itemState = mHolderlocal.saved.getFolderState();

					mHolderlocal.mInboxrow2.setVisibility(View.GONE);
					mHolderlocal.messageDuration.setVisibility(View.VISIBLE);
					mHolderlocal.mInboxPlayerViewLayout.setVisibility(View.VISIBLE);

					((SavedFragment) ((NavigationActivity) SavedListAdapter.this.mContext).getFragment()).setCurSavedItem(mHolderlocal.saved);
					((SavedFragment) ((NavigationActivity) SavedListAdapter.this.mContext).getFragment()).playAudioPlayer(curPlayId);

					((SavedFragment) ((NavigationActivity) SavedListAdapter.this.mContext).getFragment()).setPlayingId(curPlayId);
					((SavedFragment) ((NavigationActivity) SavedListAdapter.this.mContext).getFragment()).toggleFooterButtons();
					// Rebinding every visible row moves the expanded player layout to this row and
					// collapses the others.
					SavedListAdapter.this.notifyDataSetChanged();
				}
			});

			mHolder.mPauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logger.d("SavedListAdapter click pause", 0, true);
					AudioPlayImpl.playPauseAudio();
				}
			});

			final int cur_id = Integer.parseInt(mHolder.saved.getId());
			boolean is_cur_id = (curPlayId == cur_id) ? true : false;
			Utils.FolderState cur_folder_state = mHolder.saved.getFolderState();
			boolean is_folder_state = (itemState == cur_folder_state) ? true : false;
			boolean isPlaying = false;

			AudioPlayer player = AudioPlayImpl.getAudioPlayer();

			// A playing player counts only for the row at currentlyPlayingPosition. For example,
			// if position 3 is recorded and the player is playing, row 5 sees isPlaying as false.
			if(player != null){
				isPlaying = player.isPlaying();
				if(position != currentlyPlayingPosition)
					isPlaying = false;
			}

			// A row expands when its id and folder state match the last play click, even while
			// paused, or when its position is the one playing. Example: curPlayId 12 with a
			// matching itemState expands the row whose record id is 12.
			if((is_cur_id && is_folder_state) ||
					(currentlyPlayingPosition == position && isPlaying)){
				mHolder.mInboxrow2.setVisibility(View.GONE);
				mHolder.messageDuration.setVisibility(View.GONE);
				mHolder.mInboxPlayerViewLayout.setVisibility(View.VISIBLE);
				mHolder.ListItemView.setBackgroundResource(R.color.list_background_pressed);

				 AudioPlayImpl.changeViewofPlayer(convertView, mHolder.mVoicemailPlayerStartTime,
						mHolder.mVoicemailPlayerFinalTime, mHolder.mVoicemailPlayerSeekBar, "SavedListAdapter.getView");
			}
			else{
				mHolder.mInboxrow2.setVisibility(View.VISIBLE);
				mHolder.messageDuration.setVisibility(View.VISIBLE);
				mHolder.mInboxPlayerViewLayout.setVisibility(View.GONE);
				// A failed cast or any other error here is only logged, and the row keeps whatever
				// background it already had.
				try {
					if(((NavigationActivity)mContext).getFragment() != null){
						((SavedFragment)((NavigationActivity)mContext).getFragment()).setBackground(mHolder.ListItemView);
					}
				} catch (Exception e) {
					Log.e(TAG,"Error while setting background in SavedFragment");
				}
			}
		}

		return convertView;
	}

	/**
	 * Caches one row's views and its current record; it is stored both as the row's tag and as the
	 * play button's tag.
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

		public ViewHolder() {
		}
	}

	/**
	 * The argument is an Integer, so remove(Object) removes that value and not an index. For
	 * example, with [5, 2], toggling 2 leaves [5].
	 */
	public void toggleSelected(Integer checkBoxId) {
		if(selectedIds.contains(checkBoxId)){
			selectedIds.remove(checkBoxId);
		}else{
			selectedIds.add(checkBoxId);
		}
	}

 }

/*
 * Carries one received message entry as a serializable bean: identifiers, sender and receiver
 * numbers, date and duration strings, an AMR file string, text content, urgency and sensitivity
 * strings, status flags, a sender name, a folder state and three reply strings. Both constructors
 * fill the core message fields and flags, with or without the id. The sender name, folder state
 * and reply strings can only be set through setters. The folder state is kept as an int internally
 * but is read and written as a Utils.FolderState value. The status flags are boxed, so on an
 * object made with the no-argument constructor their getters return null.
 */
package com.sydera.vvm.datamodel;

import com.sydera.vvm.sms.Utils;

import java.io.Serializable;

public class Inbox implements Serializable{

	/**
	 * Matches the value in the other data classes here; serialization compares it per class, so
	 * changing it makes previously serialized Inbox objects fail to load.
	 */
	private static final long serialVersionUID = -70602145646564481L;
	
	private String mId;
	private String mUId;
	private String mMessageId;
	private String mSenderNumber;
	private String mReceiverNumber;
	private String mDateAndTime;
	private String mDurationTime;
	private String mAmrFile;
	/**
	 * This and the other boxed flags start null on a default-constructed object; the constructors
	 * and setters take primitive boolean, so once a flag is assigned it cannot become null again.
	 */
	private Boolean mUnheardStatus;
	private Boolean mRecentStatus;
	private Boolean mDeletedStatus;
	private Boolean mServerAvailability;
	/**
	 * Kept as a separate string from mDeletedStatus; nothing in this class keeps the two in step.
	 */
	private String mDeletedFlag;
	private String mTextContent;
	private String mUrgency;
	private String mSensitivity;
	private String mSenderName;
	/**
	 * Holds the ordinal of a Utils.FolderState rather than the enum itself, and is 0 until
	 * setFolderState is called.
	 */
	private int mFolderState;
	private String mPhonenumberReply;
	private String mMessageReply;
	private String mShareMessageReply;
	
	public Inbox(){
		
	}
	
	/**
	 * Leaves mId null, the sender name and reply strings null, and the folder state at 0; use the
	 * next constructor when the id is already known.
	 */
	public Inbox(String uId,String messageId, String senderNumber,String receiverNumber, String dateandTime,
			String durationTime, String amrfile,boolean unheardStatus, boolean recentStatus,boolean deletedStatus,boolean serverAvailability,
			String deletedFlag,String textContent,String urgency,String sensitivity) {
		super();
		this.mUId = uId;
		this.mMessageId = messageId;
		this.mSenderNumber = senderNumber;
		this.mReceiverNumber = receiverNumber;
		this.mDateAndTime = dateandTime;
		this.mDurationTime = durationTime;
		this.mAmrFile = amrfile;
		this.mUnheardStatus=unheardStatus;
		this.mRecentStatus=recentStatus;
		this.mDeletedStatus=deletedStatus;
		this.mServerAvailability = serverAvailability;
		this.mDeletedFlag=deletedFlag;
		this.mTextContent=textContent;
		this.mUrgency=urgency;
		this.mSensitivity=sensitivity;
	}
	
	/**
	 * Same assignments as the constructor above, plus the id.
	 */
	public Inbox(String id,String uId,String messageId, String senderNumber,String receiverNumber, String dateandTime,
			String durationTime, String amrfile,boolean unheardStatus, boolean recentStatus,boolean deletedStatus,boolean serverAvailability,
			String deletedFlag,String textContent,String urgency,String sensitivity) {
		super();
		this.mId = id;
		this.mUId = uId;
		this.mMessageId = messageId;
		this.mSenderNumber = senderNumber;
		this.mReceiverNumber = receiverNumber;
		this.mDateAndTime = dateandTime;
		this.mDurationTime = durationTime;
		this.mAmrFile = amrfile;
		this.mUnheardStatus=unheardStatus;
		this.mRecentStatus=recentStatus;
		this.mDeletedStatus=deletedStatus;
		this.mServerAvailability = serverAvailability;
		this.mDeletedFlag=deletedFlag;
		this.mTextContent=textContent;
		this.mUrgency=urgency;
		this.mSensitivity=sensitivity;
		
	}

	
	public void setId(String id) {
		this.mId = id;
	}

	public void setUId(String uid) {
		this.mUId = uid;
	}

	public void setMessageId(String messageId) {
		this.mMessageId = messageId;
	}
	
	public void setSenderNumber(String senderNumber) {
		this.mSenderNumber = senderNumber;
	}
	
	public void setReceiverNumber(String receiverNumber) {
		this.mReceiverNumber = receiverNumber;
	}
	
	public void setDateAndTime(String dateandtime) {
		this.mDateAndTime = dateandtime;
	}

	public void setDurationTime(String durationtime) {
		this.mDurationTime = durationtime;
	}

	public void setAmrFile(String amrfile) {
		this.mAmrFile = amrfile;
	}

	public void setUnheardStatus(boolean unheardstatus) {
		this.mUnheardStatus = unheardstatus;
	}
	
	public void setRecentStatus(boolean recentstatus) {
		this.mRecentStatus = recentstatus;
	}

	public void setDeletedStatus(boolean deletedstatus) {
		this.mDeletedStatus = deletedstatus;
	}
	
	public void setServerAvailability(boolean serverAvailability) {
		this.mServerAvailability = serverAvailability;
	}

	public void setDeletedFlag(String deletedFlag) {
		this.mDeletedFlag = deletedFlag;
	}

	public void setTextContent(String textContent) {
		this.mTextContent = textContent;
	}
	
	public void setUrgency(String urgency) {
		this.mUrgency = urgency;
	}
	public void setSensitivity(String sensitivity) {
		this.mSensitivity = sensitivity;
	}
	
	public String getId() {
		return mId;
	}

	public String getUId() {
		return mUId;
	}

	public String getMessageId() {
		return mMessageId;
	}
	
	public String getSenderNumber() {
		return mSenderNumber;
	}
	public String getReceiverNumber() {
		return mReceiverNumber;
	}
	public String getDateAndTime() {
		return mDateAndTime;
	}
	
	public String getDurationTime() {
		return mDurationTime;
	}
	
	public String getAmrFile() {
		return mAmrFile;
	}
	
	public Boolean getUnheardStatus() {
		return mUnheardStatus;
	}
	
	public Boolean getRecentStatus() {
		return mRecentStatus;
	}
	public Boolean getDeletedStatus() {
		return mDeletedStatus;
	}
	
	public Boolean getServerAvailability() {
		return mServerAvailability;
	}
	public String getDeletedFlag() {
		return mDeletedFlag;
	}

	public String getTextContent() {
		return mTextContent;
	}

	public String getUrgency() {
		return mUrgency;
	}

	public String getSensitivity() {
		return mSensitivity;
	}

	public String getSenderName() {
		return mSenderName;
	}
	
	public void setSenderName(String senderName) {
		this.mSenderName = senderName;
	}

	/**
	 * Converts the stored int back through Utils.FolderState.getEnumValueFromInt, so an object
	 * whose state was never set passes 0.
	 */
	public Utils.FolderState getFolderState() {
		return Utils.FolderState.getEnumValueFromInt(mFolderState);
	}

	/**
	 * Stores state.ordinal(), so a null state throws NullPointerException here. The ordinal is the
	 * constant's declaration position (the third constant stores 2), so reordering the enum's
	 * constants changes the number stored for a given state.
	 */
	public void setFolderState(Utils.FolderState state) {
		this.mFolderState = state.ordinal();
	}
	/**
	 * The three reply fields are assigned only through their setters; neither constructor touches
	 * them.
	 */
	public String getPhonenumberReply() {
		return mPhonenumberReply;
	}

	public void setPhonenumberReply(String phoneNumberReply) {
		this.mPhonenumberReply = phoneNumberReply;
	}
	
	public String getMessageReply() {
		return mMessageReply;
	}

	public void setMessageReply(String messageReply) {
		this.mMessageReply = messageReply;
	}
	public String getShareMessageReply() {
		return mShareMessageReply;
	}
	public void setShareMessageReply(String shareMessageReply) {
		this.mShareMessageReply = shareMessageReply;
	}

}

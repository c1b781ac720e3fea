/*
 * Holds one saved message entry as a serializable bean with the same fields as Inbox. Only part of
 * the state goes through the constructors: the core message fields, the unheard and deleted flags,
 * the deleted flag text and the text content. Recent status, server availability, urgency,
 * sensitivity, sender name, folder state and the reply strings are set only through setters. Two
 * of the flags are read back as primitive boolean, and the others as Boolean. The folder state is
 * kept as an int ordinal and exchanged as a Utils.FolderState.
 */
package com.sydera.vvm.datamodel;

import com.sydera.vvm.sms.Utils;

import java.io.Serializable;

public class Saved  implements Serializable{

	/**
	 * Matches the value in the other data classes here; serialization compares it per class, so
	 * changing it makes previously serialized Saved objects fail to load.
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
	 * Together with mDeletedStatus, this flag is returned as primitive boolean by its getter,
	 * unlike the other boxed flags in this class.
	 */
	private Boolean mUnheardStatus;
	private Boolean mDeletedStatus;
	private String mDeletedFlag;
	private String mTextContent;
	private String mUrgency;
	private String mSensitivity;
	/**
	 * Not set by either constructor; its setter and the one for mServerAvailability take a boxed
	 * Boolean, so null remains a possible value even after a set call.
	 */
	private Boolean mRecentStatus;
	private Boolean mServerAvailability;
	private String mSenderName;
	/**
	 * Ordinal of a Utils.FolderState, 0 until setFolderState is called.
	 */
	private int mFolderState;
	private String mPhonenumberReply; 
	private String mMessageReply;
	private String mShareMessageReply;
	
	public Saved(){
		
	}
	
	/**
	 * Leaves mId, urgency, sensitivity, recent status, server availability, sender name and reply
	 * strings null, and the folder state at 0.
	 */
	public Saved(String uId,String messageId, String senderNumber,String receiverNumber, String dateandTime,
			String durationTime, String amrfile,boolean unheardStatus, boolean deletedStatus,String deletedFlag,String textContent) {
		super();
		this.mUId = uId;
		this.mMessageId = messageId;
		this.mSenderNumber = senderNumber;
		this.mReceiverNumber = receiverNumber;
		this.mDateAndTime = dateandTime;
		this.mDurationTime = durationTime;
		this.mAmrFile = amrfile;
		this.mUnheardStatus=unheardStatus;
		this.mDeletedStatus=deletedStatus;
		this.mDeletedFlag=deletedFlag;
		this.mTextContent=textContent;
	}
	
	/**
	 * Same assignments as the constructor above, plus the id.
	 */
	public Saved(String id,String uId,String messageId, String senderNumber,String receiverNumber, String dateandTime,
			String durationTime, String amrfile,boolean unheardStatus, boolean deletedStatus,String deletedFlag,String textContent) {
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
		this.mDeletedStatus=deletedStatus;
		this.mDeletedFlag=deletedFlag;
		this.mTextContent=textContent;
		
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
	public String getSenderName() {
		return mSenderName;
	}
	public void setSenderName(String senderName) {
		this.mSenderName = senderName;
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

	public void setDeletedStatus(boolean deletedstatus) {
		this.mDeletedStatus = deletedstatus;
	}

	public void setDeletedFlag(String deletedFlag) {
		this.mDeletedFlag = deletedFlag;
	}

	public void setTextContent(String textContent) {
		this.mTextContent = textContent;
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
	
	/**
	 * Unboxes mUnheardStatus, so on an object made with the no-argument constructor it throws
	 * NullPointerException until setUnheardStatus is called; either field-setting constructor
	 * always assigns it.
	 */
	public boolean getUnheardStatus() {
		return mUnheardStatus;
	}

	/**
	 * Unboxes mDeletedStatus in the same way: it needs a field-setting constructor or
	 * setDeletedStatus first, otherwise the unboxing throws NullPointerException.
	 */
	public boolean getDeletedStatus() {
		return mDeletedStatus;
	}
	public String getDeletedFlag() {
		return mDeletedFlag;
	}

	public String getTextContent() {
		return mTextContent;
	}
	public Boolean getRecentStatus() {
		return mRecentStatus;
	}

	/**
	 * Accepts Boolean, so passing null returns the flag to the unset state that getRecentStatus
	 * reports as null.
	 */
	public void setRecentStatus(Boolean recentStatus) {
		this.mRecentStatus = recentStatus;
	}
	public void setUrgency(String urgency) {
		this.mUrgency = urgency;
	}
	public String getUrgency() {
		return mUrgency;
	}
	public void setSensitivity(String sensitivity) {
		this.mSensitivity = sensitivity;
	}
	public String getSensitivity() {
		return mSensitivity;
	}
	
	public Boolean getServerAvailability() {
		return mServerAvailability;
	}

	public void setServerAvailability(Boolean serverAvailability) {
		this.mServerAvailability = serverAvailability;
	}
	
	/**
	 * Converts the stored int through Utils.FolderState.getEnumValueFromInt; a state that was
	 * never set passes 0.
	 */
	public Utils.FolderState getFolderState() {
		return Utils.FolderState.getEnumValueFromInt(mFolderState);
	}

	/**
	 * Stores state.ordinal(), so a null state throws NullPointerException, and reordering the
	 * enum's constants changes the number stored for a given state.
	 */
	public void setFolderState(Utils.FolderState state) {
		this.mFolderState = state.ordinal();
	}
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
	/**
	 * Like the other two reply fields, it is assigned only through its setter.
	 */
	public String getShareMessageReply() {
		return mShareMessageReply;
	}
	public void setShareMessageReply(String shareMessageReply) {
		this.mShareMessageReply = shareMessageReply;
	}


}

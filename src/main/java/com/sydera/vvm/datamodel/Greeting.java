/*
 * Holds the values of one greeting entry as a serializable bean: identifiers, a message id, a
 * name, an AMR file string, a date string, an int duration, deleted and active flags, and icon and
 * type strings. An instance is either built empty and filled through setters, or built in one step
 * by a constructor with or without the id. It is then read back through the getters. Nothing is
 * validated or derived, so each getter returns the value exactly as stored.
 */
package com.sydera.vvm.datamodel;

import java.io.Serializable;

public class Greeting implements Serializable {

	/**
	 * Set explicitly, and the same value is used by the other data classes in this package; Java
	 * checks it per class on deserialization, so changing it makes previously serialized Greeting
	 * objects fail to load.
	 */
	private static final long serialVersionUID = -70602145646564481L;
	
	String mGreetingIcon;  /**greeting icon*/
	String mGreetingType; /**identify the type of greeting*/
	
	String mId;
	String mUId;
	String mMessageId;
	String mGreetingName;
	String mAmrFile;
	String mDateAndTime;
	int mDurationTime;
	/**
	 * Boxed, unlike the active flag below: the no-argument constructor leaves it null, so
	 * getDeletedStatus returns null until a constructor or setDeletedStatus assigns it.
	 */
	Boolean mDeletedStatus;
	/**
	 * Primitive, so it starts false and the boxed value returned by getGreetingActivatStatus is
	 * never null.
	 */
	boolean mGreetingActiveStatus;
	public Greeting(){}
	
	public Greeting(String mId, String mUId, String mMessageId,
			String mGreetingName, String mAmrFile, String mDateAndTime,
			int mDurationTime, boolean mDeletedStatus, String greetingicon,String greetingTyp,boolean mGreetingActiveStatus ) {
		super();
		this.mId = mId;
		this.mUId = mUId;
		this.mMessageId = mMessageId;
		this.mGreetingName = mGreetingName;
		this.mAmrFile = mAmrFile;
		this.mDateAndTime = mDateAndTime;
		this.mDurationTime = mDurationTime;
		this.mDeletedStatus = mDeletedStatus;
		this.mGreetingIcon = greetingicon;
		this.mGreetingType = greetingTyp;
		this.mGreetingActiveStatus = mGreetingActiveStatus;
	}
	
	/**
	 * Same assignments as the constructor above except the id; mId stays null until setId is
	 * called.
	 */
	public Greeting(String mUId, String mMessageId,
			String mGreetingName, String mAmrFile, String mDateAndTime,
			int mDurationTime, boolean mDeletedStatus, String greetingicon,String greetingType,boolean mGreetingActiveStatus ) {
		super();
		this.mUId = mUId;
		this.mMessageId = mMessageId;
		this.mGreetingName = mGreetingName;
		this.mAmrFile = mAmrFile;
		this.mDateAndTime = mDateAndTime;
		this.mDurationTime = mDurationTime;
		this.mDeletedStatus = mDeletedStatus;
		this.mGreetingIcon = greetingicon;
		this.mGreetingType = greetingType;
		this.mGreetingActiveStatus = mGreetingActiveStatus;
		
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
	
	public void setGreetingName(String greetingname) {
		this.mGreetingName = greetingname;
	}
	
	public void setAmrFile(String amrfile) {
		this.mAmrFile = amrfile;
	}

	public void setDateAndTime(String dateandtime) {
		this.mDateAndTime = dateandtime;
	}

	public void setDurationTime(int durationtime) {
		this.mDurationTime = durationtime;
	}

	public void setDeletedStatus(boolean deletedstatus) {
		this.mDeletedStatus = deletedstatus;
	}
	public void setGreetingIcon(String greetingicon){
		this.mGreetingIcon = greetingicon;
	}
	public void setGreetingType(String greetingType){
		this.mGreetingType = greetingType;
	}
	public void setGreetingActiveStatus(boolean greetingActiveStatus){
		this.mGreetingActiveStatus = greetingActiveStatus;
	}
	
	public Boolean getGreetingActivatStatus(){
		return mGreetingActiveStatus;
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
	
	public String getGreetingName() {
		return mGreetingName;
	}
	
	public String getAmrFile() {
		return mAmrFile;
	}
	public String getDateAndTime() {
		return mDateAndTime;
	}
	
	public int getDurationTime() {
		return mDurationTime;
	}
	
	public Boolean getDeletedStatus() {
		return mDeletedStatus;
	}
	public String getGreetingicon(){
		return mGreetingIcon;
	}
	public String getGreetingType(){
		return mGreetingType;
	}
	/**
	 * Includes only name, id and uid, each with a label: name "Home", id "3" and uid "7" give
	 * "\nname:Home|id:3|uid:7". Unset fields are concatenated as the text null.
	 */
	public String toString(){
		String msg = "";
		StringBuffer b;
		b = new StringBuffer()
		.append("\nname:" + mGreetingName)
		.append("|id:" + mId)
		.append("|uid:" + mUId);
		msg = b.toString();
		return msg;
	}

}

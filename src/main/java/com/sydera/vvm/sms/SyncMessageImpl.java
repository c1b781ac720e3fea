package com.sydera.vvm.sms;

/**
 * Reads a SYNC SMS. ev is mandatory. A getter whose field is absent returns 0 or null.
 */
public class SyncMessageImpl implements SyncMessage {

    private final WrappedMessageData mData;
    private final SmsSpec.SyncTriggerEvent mSyncTriggerEvent;
    private final Integer mLength;
    private final Integer mNewMessageCount;
    private final SmsSpec.ContentType mContentType;
    private final Long mTimestampMillis;

    public SyncMessageImpl(WrappedMessageData data) throws SmsParserException {
        mData = data;
        mSyncTriggerEvent = data.extractEnum(SmsSpec.SYNC_TRIGGER_EVENT,
                SmsSpec.SyncTriggerEvent.class);
        if (mSyncTriggerEvent == null) {
            throw new SmsParserException("SYNC SMS without " + SmsSpec.SYNC_TRIGGER_EVENT);
        }
        mLength = data.extractInteger(SmsSpec.MESSAGE_LENGTH);
        mNewMessageCount = data.extractInteger(SmsSpec.NUM_MESSAGE_COUNT);
        mContentType = data.extractEnum(SmsSpec.CONTENT_TYPE, SmsSpec.ContentType.class);
        mTimestampMillis = data.extractTime(SmsSpec.TIME);
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean hasLength() {
        return mLength != null;
    }

    @Override
    public int getLength() {
        return hasLength() ? mLength : 0;
    }

    @Override
    public boolean hasSender() {
        return getSender() != null;
    }

    @Override
    public String getSender() {
        return mData.extractString(SmsSpec.SENDER);
    }

    @Override
    public boolean hasNewMessageCount() {
        return mNewMessageCount != null;
    }

    @Override
    public int getNewMessageCount() {
        return hasNewMessageCount() ? mNewMessageCount : 0;
    }

    @Override
    public SmsSpec.SyncTriggerEvent getSyncTriggerEvent() {
        return mSyncTriggerEvent;
    }

    @Override
    public boolean hasId() {
        return getId() != null;
    }

    @Override
    public String getId() {
        return mData.extractString(SmsSpec.MESSAGE_UID);
    }

    @Override
    public boolean hasContentType() {
        return mContentType != null;
    }

    @Override
    public SmsSpec.ContentType getContentType() {
        return mContentType;
    }

    @Override
    public boolean hasTimestampMillis() {
        return mTimestampMillis != null;
    }

    @Override
    public long getTimestampMillis() {
        return hasTimestampMillis() ? mTimestampMillis : 0;
    }

    @Override
    public String toString() {
        return "SyncMessage " + mData;
    }
}

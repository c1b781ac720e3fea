package com.sydera.vvm.sms;

/**
 * This interface should be implemented by all OMTP message types.
 */
public interface OmtpMessage {

    /**
     * The Visitor interface
     */
    interface Visitor {
        /**
         * visit Sync Message
         *
         * @param msg Sync Message
         */
        void visit(SyncMessage msg);

        /**
         * visit Status Message
         *
         * @param msg Status Message
         */
        void visit(StatusMessage msg);
    }

    /**
     * Accept Visitor
     *
     * @param visitor Visitor
     */
    void visit(Visitor visitor);
}

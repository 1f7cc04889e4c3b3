/*
 * Event value pairing a message type with a number of read messages, both given to the
 * constructor. Setters let the same instance be changed after it is created.
 */
package com.ixrorel.app.bean.event;

public class MessageReadEventBean {

    private int messageType;
    private int messageReadNumber;

    public MessageReadEventBean(int messageType, int messageReadNumber) {
        this.messageType = messageType;
        this.messageReadNumber = messageReadNumber;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageReadNumber() {
        return messageReadNumber;
    }

    public void setMessageReadNumber(int messageReadNumber) {
        this.messageReadNumber = messageReadNumber;
    }
}

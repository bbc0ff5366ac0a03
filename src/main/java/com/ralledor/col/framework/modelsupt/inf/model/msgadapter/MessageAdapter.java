package com.ralledor.col.framework.modelsupt.inf.model.msgadapter;

/**
 * Binds a property to the message that collects it.
 */
public class MessageAdapter {
    private Message message;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}

package com.ralledor.col.framework.modelsupt.inf.model.devmodel;

import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.MessageAdapter;

import java.util.List;

/**
 * A property of a device model. Only the first message adapter is used by the collectors.
 */
public class Property {
    private String name;
    private List<MessageAdapter> messageAdapter;

    public String getName() {
        return name;
    }

    public List<MessageAdapter> getMessageAdapter() {
        return messageAdapter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMessageAdapter(List<MessageAdapter> messageAdapter) {
        this.messageAdapter = messageAdapter;
    }
}

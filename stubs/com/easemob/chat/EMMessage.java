// Stand-in for the Easemob chat SDK (EMMessage): a text message of the in-memory chat replacement, called members only.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    private String from;
    private final String to;
    private final TextMessageBody body;
    private long msgTime;
    private final Map<String, String> attributes = new HashMap<String, String>();

    private EMMessage(String to, TextMessageBody body) {
        this.to = to;
        this.body = body;
    }

    /** A text message to username; sender and time are set when EMChatManager sends it. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(username, new TextMessageBody(content));
    }

    void sent(String from, long time) {
        this.from = from;
        this.msgTime = time;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /** An extension attribute carried with the message. */
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : value;
    }
}

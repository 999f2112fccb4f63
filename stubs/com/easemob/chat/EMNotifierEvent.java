// Stand-in for the Easemob chat SDK (EMNotifierEvent): a new-message event of the in-memory chat replacement, called members only.
package com.easemob.chat;

public class EMNotifierEvent {
    private final EMMessage message;

    EMNotifierEvent(EMMessage message) {
        this.message = message;
    }

    /** The EMMessage that arrived. */
    public Object getData() {
        return message;
    }
}

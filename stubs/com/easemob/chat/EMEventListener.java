// Stand-in for the Easemob chat SDK (EMEventListener): told of each message that reaches the logged-in user, called members only.
package com.easemob.chat;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}

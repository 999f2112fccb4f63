/*
 * Callback contract for code that receives one Chat message at a time.
 */
package com.obrira.kuke.chat;

import com.obrira.kuke.entity.Chat;

public interface MessageListener {

    public void messageHandler(Chat message);
}

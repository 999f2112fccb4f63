// Stand-in for the Easemob chat SDK (EMChatManager): in-memory replacement of the chat cloud (accounts, login, nick, conversations), called members only.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> nicks = new HashMap<String, String>();
    // user -> (peer -> conversation)
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    private String currentUser = "";

    public static EMChatManager getInstance() {
        return instance;
    }

    public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
        if (passwords.containsKey(username)) {
            throw new EaseMobException("用户已存在: " + username);
        }
        passwords.put(username, password);
    }

    public void login(String username, String password, EMCallBack callback) {
        String error;
        synchronized (this) {
            String pwd = passwords.get(username);
            error = pwd == null ? "用户不存在" : !pwd.equals(password) ? "密码错误" : null;
            if (error == null) {
                currentUser = username;
            }
        }
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onError(-1, error);
        }
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** Sets the nick of the logged-in user; false when nobody is logged in. */
    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser.length() == 0) {
            return false;
        }
        nicks.put(currentUser, nick);
        return true;
    }

    /** The logged-in user's conversation with username, created empty on first use. */
    public synchronized EMConversation getConversation(String username) {
        return conversation(currentUser, username);
    }

    /** The logged-in user's conversations keyed by peer username. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> map = conversations.get(currentUser);
        return map == null ? new HashMap<String, EMConversation>() : new HashMap<String, EMConversation>(map);
    }

    /** Sends from the logged-in user: the message lands in the sender's and the receiver's conversation. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        boolean loggedIn;
        synchronized (this) {
            loggedIn = currentUser.length() > 0;
            if (loggedIn) {
                message.sent(currentUser, System.currentTimeMillis());
                conversation(currentUser, message.getTo()).addMessage(message);
                conversation(message.getTo(), currentUser).addMessage(message);
            }
        }
        if (loggedIn) {
            callback.onSuccess();
        } else {
            callback.onError(-1, "未登录");
        }
    }

    private EMConversation conversation(String user, String peer) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new HashMap<String, EMConversation>();
            conversations.put(user, map);
        }
        EMConversation conversation = map.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            map.put(peer, conversation);
        }
        return conversation;
    }
}

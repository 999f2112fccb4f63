// Stand-in for the Easemob chat SDK (EMChatManager): in-memory replacement of the chat cloud (accounts, login, nick, conversations,
// delivery to the logged-in user's event listeners, offline messages handed over at login), called members only.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> nicks = new HashMap<String, String>();
    // user -> (peer -> conversation)
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    // user -> messages that reached them while not logged in here
    private final Map<String, List<EMMessage>> offline = new HashMap<String, List<EMMessage>>();
    private final List<EMEventListener> listeners = new ArrayList<EMEventListener>();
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

    /** Logs in on this device; the messages that came while the user was away are delivered first. */
    public void login(String username, String password, EMCallBack callback) {
        String error;
        List<EMMessage> waiting = null;
        synchronized (this) {
            String pwd = passwords.get(username);
            error = pwd == null ? "用户不存在" : !pwd.equals(password) ? "密码错误" : null;
            if (error == null) {
                currentUser = username;
                waiting = offline.remove(username);
            }
        }
        if (error == null) {
            if (waiting != null) {
                for (EMMessage message : waiting) {
                    notifyListeners(message);
                }
            }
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
        String me = getCurrentUser();
        if (me.length() > 0) {
            sendFrom(me, message);
            callback.onSuccess();
        } else {
            callback.onError(-1, "未登录");
        }
    }

    /** The cloud's server-side send (a server posting as one of its accounts, e.g. the system account). */
    public void sendFrom(String from, EMMessage message) {
        boolean here;
        synchronized (this) {
            message.sent(from, System.currentTimeMillis());
            conversation(from, message.getTo()).addMessage(message);
            conversation(message.getTo(), from).addMessage(message);
            here = currentUser.equals(message.getTo());
            if (!here) {
                List<EMMessage> list = offline.get(message.getTo());
                if (list == null) {
                    list = new ArrayList<EMMessage>();
                    offline.put(message.getTo(), list);
                }
                list.add(message);
            }
        }
        if (here) {
            notifyListeners(message);
        }
    }

    public synchronized void registerEventListener(EMEventListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** Forgets every account, conversation and waiting message (the cloud as new); listeners stay. For test setup. */
    public static void reset() {
        synchronized (instance) {
            instance.passwords.clear();
            instance.nicks.clear();
            instance.conversations.clear();
            instance.offline.clear();
            instance.currentUser = "";
        }
        EMContactManager.getInstance().clear();
    }

    private void notifyListeners(EMMessage message) {
        List<EMEventListener> copy;
        synchronized (this) {
            copy = new ArrayList<EMEventListener>(listeners);
        }
        for (EMEventListener listener : copy) {
            listener.onEvent(new EMNotifierEvent(message));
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

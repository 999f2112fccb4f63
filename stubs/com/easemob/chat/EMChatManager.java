// Stand-in for the Easemob chat SDK (EMChatManager): in-memory replacement of the chat cloud (accounts, login, nick), called members only.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> nicks = new HashMap<String, String>();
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
}

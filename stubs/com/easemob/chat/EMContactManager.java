// Stand-in for the Easemob chat SDK (EMContactManager): in-memory friend requests, contacts and blacklists, called members only.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();
    // target user -> (requesting user -> reason)
    private final Map<String, Map<String, String>> requests = new HashMap<String, Map<String, String>>();
    // user -> contact usernames
    private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();

    public static EMContactManager getInstance() {
        return instance;
    }

    synchronized void clear() {
        blackLists.clear();
        requests.clear();
        contacts.clear();
    }

    public synchronized List<String> getBlackListUsernames() {
        List<String> list = blackLists.get(EMChatManager.getInstance().getCurrentUser());
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** Contact usernames of the logged-in user (empty when nobody is logged in). */
    public synchronized List<String> getContactUserNames() {
        List<String> list = contacts.get(EMChatManager.getInstance().getCurrentUser());
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** Sends a friend request from the logged-in user; it waits on the target's side. */
    public synchronized void addContact(String username, String reason) throws EaseMobException {
        String me = EMChatManager.getInstance().getCurrentUser();
        if (me.length() == 0) {
            throw new EaseMobException("未登录");
        }
        Map<String, String> pending = requests.get(username);
        if (pending == null) {
            pending = new LinkedHashMap<String, String>();
            requests.put(username, pending);
        }
        pending.put(me, reason);
    }
}

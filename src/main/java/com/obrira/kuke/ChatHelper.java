package com.obrira.kuke;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.obrira.kuke.chat.MessageManager;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.KukeUser;
import com.obrira.kuke.entity.Message;
import com.obrira.kuke.events.NewMsgEvent;
import com.obrira.kuke.events.TimerUpdateEvent;
import com.obrira.kuke.sqlite.KukeUserDao;
import com.obrira.kuke.sqlite.MessageDao;
import com.obrira.kuke.ui.mine.settings.SettingsActivity;
import com.obrira.kuke.utils.PreferenceUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Chat helper: the logged-in user's chat contacts and the local cache (kuke_user table) of chat
 * peers' nick and avatar. A chat username is the customer id in decimal, e.g. "1024".
 * System messages arrive as chat messages from SYSTEM_USER (text = content, attributes msg_title and
 * MessageManager's msg_type/msg_url/msg_data) and are kept in the local message table, unread; one about an order
 * also refreshes the order's open timer screen.
 * init(Context) must run first (AppContext.onCreate).
 */
public class ChatHelper {

    private static final String TAG = "ChatHelper";

    /** The chat account the server sends system messages from. */
    public static final String SYSTEM_USER = "kuke_system";
    public static final String MESSAGE_TITLE = "msg_title";
    private static final long VIBRATE_MILLIS = 300;

    private static ChatHelper instance;

    private Context appContext;
    private KukeUserDao userDao;
    /** The customer whose database file userDao works on. */
    private int userDaoCustomerId;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (appContext == null) {
            EMChatManager.getInstance().registerEventListener(new EMEventListener() {
                @Override
                public void onEvent(EMNotifierEvent event) {
                    onNewMessage((EMMessage) event.getData());
                }
            });
        }
        appContext = context.getApplicationContext();
    }

    /**
     * Tells the user of each new message (sound and vibration as SettingsActivity sets them); keeps a system message
     * in the message table, unread, and tells the unread badges.
     */
    private synchronized void onNewMessage(EMMessage em) {
        SharedPreferences settings = appContext.getSharedPreferences(SettingsActivity.settingsPrefName, Context.MODE_PRIVATE);
        if (settings.getBoolean(SettingsActivity.KEY_SOUND_ENABLE, true)) {
            Ringtone ringtone = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (settings.getBoolean(SettingsActivity.KEY_VIBRATOR_ENABLE, true)) {
            ((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MILLIS);
        }
        if (!SYSTEM_USER.equals(em.getFrom())) {
            return;
        }
        Message message = new Message();
        message.setMessageTitle(em.getStringAttribute(MESSAGE_TITLE, ""));
        message.setMessageContent(em.getBody().getMessage());
        message.setSendTime(new Date(em.getMsgTime()));
        message.setStatusRead(appContext.getString(R.string.chat_not_read));
        message.setLinkType(em.getStringAttribute(MessageManager.MESSAGE_TYPE, null));
        message.setLinkUrl(em.getStringAttribute(MessageManager.MESSAGE_URL, null));
        message.setLinkData(em.getStringAttribute(MessageManager.MESSAGE_DATA, null));
        try {
            new MessageDao(appContext).add(message);
        } catch (SQLException e) {
            Log.e(TAG, "save message", e);
            return;
        }
        EventBus.getDefault().post(new NewMsgEvent());
        // a message about an order: its open timer screen shows the order anew
        if (MessageManager.LINK_ORDER.equals(message.getLinkUrl()) || MessageManager.LINK_EXPERT_ORDER.equals(message.getLinkUrl())) {
            EventBus.getDefault().post(new TimerUpdateEvent(Integer.parseInt(message.getLinkData())));
        }
    }

    /**
     * Contacts keyed by chat username. Each value carries the cached nick and avatar, or only the
     * username when the peer was never cached.
     */
    public synchronized Map<String, KukeUser> getContactList() {
        Map<String, KukeUser> contacts = new HashMap<String, KukeUser>();
        for (String userName : EMContactManager.getInstance().getContactUserNames()) {
            KukeUser user = null;
            try {
                user = dao().findUnique("userName", userName);
            } catch (SQLException e) {
                Log.e(TAG, "query user " + userName, e);
            }
            if (user == null) {
                user = new KukeUser();
                user.setUserName(userName);
            }
            contacts.put(userName, user);
        }
        return contacts;
    }

    /** Caches nick and avatar of every expert. */
    public synchronized void updateFromExpertList(List<Customer> experts) {
        for (Customer expert : experts) {
            saveUser(expert);
        }
    }

    /** Caches nick and avatar of every demand's publisher. */
    public synchronized void updateFromDemandList(List<Demand> demands) {
        for (Demand demand : demands) {
            saveUser(demand.getCustomer());
        }
    }

    private void saveUser(Customer customer) {
        String userName = String.valueOf(customer.getCustomerId());
        try {
            KukeUser user = dao().findUnique("userName", userName);
            boolean isNew = user == null;
            if (isNew) {
                user = new KukeUser();
                user.setUserName(userName);
            }
            user.setNickName(customer.getNickName());
            user.setAvatar(AppContext.getCustomerFacePath(customer.getCustomerId()));
            if (isNew) {
                dao().add(user);
            } else {
                dao().update(user);
            }
        } catch (SQLException e) {
            Log.e(TAG, "save user " + userName, e);
        }
    }

    /**
     * Opened on first use rather than in init, and again after another customer logs in: the database
     * file is named after the logged-in customer's id, which is only known after login.
     */
    private KukeUserDao dao() throws SQLException {
        int customerId = PreferenceUtil.getInstance().getCustomerId();
        if (userDao == null || userDaoCustomerId != customerId) {
            userDao = new KukeUserDao(appContext);
            userDaoCustomerId = customerId;
        }
        return userDao;
    }
}

/*
 * Wraps the chat SDK for the app. One shared instance registers a chat account whose password
 * equals its user name, then logs that user in on a background thread and sets the nickname. The
 * login outcome reaches the caller through ChatLoginListener.
 */
package com.obrira.kuke.chat;

import android.content.Context;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

public class ChatManager {

	public static final int MSG_LOGIN_SUCCESS = 1;
	public static final int MSG_LOGIN_FAIL = 2;
	public static final int MSG_LOGIN_PROGRESS = 3;

	public static interface ChatLoginListener {

		public void OnSuccess();

		public void OnFail();
	}

	private Context context;

	private static ChatManager manager = null;

	/**
	 * Creates the single instance on the first call. Later calls keep that instance but replace
	 * its context with the one passed.
	 */
	public synchronized static ChatManager getInstance(Context ctx) {
		if (manager == null) {
			manager = new ChatManager(ctx);
		} else {
			manager.context = ctx;
		}
		return manager;
	}

	private ChatManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns true only if the server accepted the new account; an SDK failure is logged and gives
	 * false.
	 */
	public boolean createAccount(String name) {
		boolean rs = false;
		try {
			EMChatManager.getInstance().createAccountOnServer(name, name);
			rs = true;
		} catch (EaseMobException e) {
			Log.d("chat", e.toString());
		}
		return rs;
	}

	/**
	 * Does nothing when loginListener is null. The result of account creation is ignored, so login
	 * is tried even when the account already exists. The nickname update is issued right after the
	 * login call, without waiting for its callback.
	 */
	public void createAndLogin(final String id, final String nickName,
			final ChatLoginListener loginListener) {
		if (null != loginListener) {
			Thread thread = new Thread() {
				public void run() {
					super.run();
					createAccount(id);
					EMChatManager.getInstance().login(id, id, new EMCallBack() {
						@Override
						public void onSuccess() {
							loginListener.OnSuccess();
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String error) {
							loginListener.OnFail();
						}
					});
					try {
						EMChatManager.getInstance()
								.updateCurrentUserNick(nickName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}

	}
}

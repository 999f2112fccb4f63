/*
 * Callback receiving an old and a new password.
 */
package com.obrira.kuke.ui.mine.settings.listener;

public interface OnUpdateListener2 {

    void update(String oldPassword, String newPassword);
}

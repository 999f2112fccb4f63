/*
 * Callback receiving the new pay password, the mobile and the security code.
 */
package com.obrira.kuke.ui.mine.settings.listener;

public interface OnUpdateListener1 {
    void update(String password, String mobile, String securityCode);
}

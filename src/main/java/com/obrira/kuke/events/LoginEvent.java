/*
 * Immutable event holding one login result code.
 */
package com.obrira.kuke.events;

/**
 * 登录结果, -1 为失败
 */
public class LoginEvent {
    private final int result;

    public LoginEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}

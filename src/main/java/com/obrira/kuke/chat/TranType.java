/*
 * Fixed set of six transfer kinds, from login and logout to file and heartbeat.
 */
package com.obrira.kuke.chat;

public enum TranType {
    LOGIN, LOGOUT, MESSAGE, UNCONNECTED, FILE, HEARTBEAT
}

/*
 * Holds two static strings for updates: a version file name and a base download path.
 */
package com.obrira.kuke.update;

public class Config {

    public static String appVersion = "version.json";

    public static String downPath = "http://203.0.113.10:8080/kuke/apk/";

}

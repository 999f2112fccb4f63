/*
 * Holds an account's id and name and builds one from JSON text or a JSONObject. The text form
 * returns null when the text is not valid JSON, and either form falls back from name to nickname
 * when name is empty.
 */
package com.obrira.kuke.thirdlogin;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String id;
    public String name;

    public static User parse(final String str) {
        User user = null;
        try {
            JSONObject json = new JSONObject(str);
            user = parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    public static User parse(final JSONObject json) {
        User user = null;
        if (json == null)
            return user;
        user = new User();
        user.id = json.optString("id", "");
        user.name = json.optString("name", "");
        if ("".equals(user.name)) {
            user.name = json.optString("nickname", "");
        }
        return user;
    }
}

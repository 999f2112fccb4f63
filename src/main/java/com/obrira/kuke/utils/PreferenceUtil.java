/*
 * Keeps login and account data in the default SharedPreferences, behind a single lazily created
 * instance. init must run once with a Context before any other method, since every getter and
 * setter uses the preferences field it sets. Both passwords are stored encrypted through
 * CryptoUtils and decrypted on read. The customer record is stored as JSON with its passwords
 * cleared. Writes use apply, so later reads see new values at once while the disk write happens in
 * the background.
 */
package com.obrira.kuke.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrira.kuke.core.utils.CryptoUtils;
import com.obrira.kuke.core.utils.DateTypeAdapter;
import com.obrira.kuke.entity.Customer;

import java.util.Date;

/**
 * SharedPreferences 工具
 */
public class PreferenceUtil {

    private static final String PASSWORD = "password";
    private static final String PAY_PASSWORD = "payPassword";
    /**
     * The same key is passed to CryptoUtils for encrypting and decrypting both passwords, so
     * stored values depend on it staying unchanged.
     */
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String IS_LOGIN = "isLogin";
    private static final String CUSTOMER = "customer";
    private static final String AUTO_LOGIN = "autoLogin";
    private static final String USER_NAME = "userName";
    private static final String PUSH_SERVICE_ID = "pushServiceId";
    private static final String ORDER_CANCEL_MAX_TIME = "orderCancelMaxTime";
    private static final String LOGIN_METHOD = "loginMethod";
    private static final String THIRD_OPEN_ID = "thirdOpenId";
    private static final String COMPANY = "company";
    private static final String CUSTOMER_ID = "customerId";

    private SharedPreferences sharedPreferences;

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM runs that
     * initialization once, so only one instance is created.
     */
    private static class SingleInstance {
        private static final PreferenceUtil INSTANCE = new PreferenceUtil();
    }

    public static PreferenceUtil getInstance() {
        return SingleInstance.INSTANCE;
    }

    private PreferenceUtil() {
    }

    /**
     * 初始化 PreferenceUtil
     *
     * @param context 上下文对象
     */
    public void init(Context context) {
        // Until this runs, sharedPreferences is null and every other method throws a
        // NullPointerException.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 设置用户名
     *
     * @param userName 用户名
     */
    public void setUserName(String userName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_NAME, userName);
        editor.apply();
    }

    /**
     * 设置是否自动登录
     *
     * @param need true 需要自动登录, false 不需要
     */
    public void setAutoLogin(boolean need) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AUTO_LOGIN, need);
        editor.apply();
    }

    /**
     * A null Boolean fails when it is unboxed for putBoolean.
     */
    public void setIsLogin(Boolean isLogin) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_LOGIN, isLogin);
        editor.apply();
    }

    public boolean getIsLogin() {
        return sharedPreferences.getBoolean(IS_LOGIN, false);
    }

    public void setPushServiceId(String pushServiceId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PUSH_SERVICE_ID, pushServiceId);
        editor.apply();
    }

    public String getPushServiceId() {
        return sharedPreferences.getString(PUSH_SERVICE_ID, null);
    }

    /**
     * 判断是否需要自动登录
     *
     * @return true 自动登录, false 不自动登录
     */
    public boolean isAutoLogin() {
        return sharedPreferences.getBoolean(AUTO_LOGIN, false);
    }

    /**
     * 获取用户名
     *
     * @return 用户名
     */
    public String getUserName() {
        return sharedPreferences.getString(USER_NAME, null);
    }

    /**
     * 设置用户密码(加密后保存)
     *
     * @param password 用户密码
     */
    public void setPassword(String password) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // If encrypt throws, the catch skips putString and apply, so the previously stored
            // password stays.
            editor.putString(PASSWORD, CryptoUtils.encrypt(SECRET_KEY, password));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户密码(解密后返回)
     */
    public String getPassword() {
        String password = null;
        String encryptedPassword = sharedPreferences.getString(PASSWORD, null);
        // Returns null both when nothing is stored and when decrypt throws.
        if (encryptedPassword != null) {
            try {
                password = CryptoUtils.decrypt(SECRET_KEY, encryptedPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return password;
    }

    public void setOrderCancelMaxTime(int orderCancelMaxTime) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(ORDER_CANCEL_MAX_TIME, orderCancelMaxTime);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getOrderCancelMaxTime() {
        // Falls back to 15 when no value has been saved, for example before saveLoginData has
        // stored the customer's cancel limit.
        return sharedPreferences.getInt(ORDER_CANCEL_MAX_TIME, 15);
    }

    public void setLoginMethod(String loginMethod) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(LOGIN_METHOD, loginMethod);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLoginMethod() {
        // Defaults to KUKEAPP when no login method has been saved.
        return sharedPreferences.getString(LOGIN_METHOD, "KUKEAPP");
    }

    public void setThirdOpenId(String openId) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(THIRD_OPEN_ID, openId);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getThirdOpenId() {
        return sharedPreferences.getString(THIRD_OPEN_ID, null);
    }

    public void setIsCompanyUser(boolean isCompanyUser) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(COMPANY, isCompanyUser);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCompanyUser() {
        return sharedPreferences.getBoolean(COMPANY, false);
    }

    /**
     * 设置用户支付密码(加密后保存)
     *
     * @param payPassword 用户支付密码
     */
    public void setPayPassword(String payPassword) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A null pay password removes the key, so getPayPassword then returns null; otherwise
            // the encrypted text replaces the old value.
            if (payPassword == null) {
                editor.remove(PAY_PASSWORD);
            } else {
                editor.putString(PAY_PASSWORD, CryptoUtils.encrypt(SECRET_KEY, payPassword));
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户支付密码(解密后返回)
     */
    public String getPayPassword() {
        String payPassword = null;
        String encryptedPassword = sharedPreferences.getString(PAY_PASSWORD, null);
        if (encryptedPassword != null) {
            try {
                payPassword = CryptoUtils.decrypt(SECRET_KEY, encryptedPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return payPassword;
    }

    /**
     * 保存用户信息
     *
     * @param customer 用户信息
     */
    public void saveCustomer(Customer customer) {
        // Clears both passwords on the passed object itself, so the caller's Customer loses them
        // too and the JSON never holds them.
        customer.setPassword(null);
        customer.setPayPassword(null);
        // This Date adapter must match the one in getCustomer, or saved dates will not read back.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        String json = gson.toJson(customer);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CUSTOMER, json);
        // The id is also kept as a string under its own key, so getCustomerId can read it without
        // parsing the whole JSON.
        editor.putString(CUSTOMER_ID, String.valueOf(customer.getCustomerId()));
        editor.apply();
    }

    /**
     * 保存登录账号、密码等数据
     */
    public void saveLoginData(String userName, String password, Customer customer) {
        // The pay password and cancel limit are read from customer before saveCustomer clears its
        // passwords. Reversing the order would pass a null pay password and so remove the stored
        // one.
        setUserName(userName);
        setPassword(password);
        setPayPassword(customer.getPayPassword());
        setOrderCancelMaxTime(customer.getCancelOrderMaxMinute());
        customer.setPassword(null);
        customer.setPayPassword(null);
        saveCustomer(customer);
    }

    public int getCustomerId() {
        String customerId = sharedPreferences.getString(CUSTOMER_ID, null);
        // Example: an id of 42 is saved as "42" and returned as 42; with nothing saved the result
        // is 0.
        return customerId != null ? Integer.parseInt(customerId) : 0;
    }

    /**
     * 获取用户信息
     */
    public Customer getCustomer() {
        Customer customer = null;
        String json = sharedPreferences.getString(CUSTOMER, null);
        if (json != null) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
            // Returns null when no customer has been saved; the passwords come back null because
            // saveCustomer cleared them.
            customer = gson.fromJson(json, Customer.class);
        }
        return customer;
    }

}

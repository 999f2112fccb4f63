package com.obrira.kuke.thirdlogin;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 微博用户信息接口 (users/show). The Weibo open API cannot be reached from this build, so show()
 * reports an error to the listener.
 */
public class UsersAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    /**
     * 根据用户ID获取用户信息; the listener gets the users/show JSON or the error.
     */
    public void show(long uid, RequestListener listener) {
        listener.onWeiboException(new WeiboException("微博服务不可用，无法获取用户" + uid + "的信息"));
    }
}

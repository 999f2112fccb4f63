// Stand-in for the Sina Weibo SDK (WeiboException): error of a sign-in or open-API request.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}

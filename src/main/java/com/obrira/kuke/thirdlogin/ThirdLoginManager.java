/*
 * Starts a Weibo, QQ or WeChat sign-in for one Activity and reports the outcome through a single
 * AuthListener. login records the platform in curType and calls onPreLogin. Weibo and QQ results
 * come back when the host Activity forwards them to onActivityResult. WeChat results arrive as a
 * WeiXinLoginEvent on EventBus; the auth code is then traded for a token, and the token for the
 * profile, over HTTP inside a JupiterAsyncTask. Call setListener before login, and call destroy
 * when the Activity ends so the EventBus registration made in the constructor is released.
 */
package com.obrira.kuke.thirdlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.Toasts;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录
 **/

public class ThirdLoginManager {
    /**
     * Platform tags compared against the type given to login and passed back as the first argument
     * of onComplete, onCancel and onError.
     */
    public static final String LOGIN_TYPE_WEIBO = "WEIBO";
    public static final String LOGIN_TYPE_QQ = "QQ";
    public static final String LOGIN_TYPE_WEIXIN = "WEIXIN";

    /**
     * Replaced by each Weibo authorization result and used to request that user's profile.
     */
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    private Activity loginActivity;
    /**
     * May be null; every place that calls it checks for null first.
     */
    AuthListener listener;
    /**
     * Static, so each newly built manager replaces the handle created by the previous one.
     */
    public static IWXAPI mWeixinAPI;

    // 微信登录服务地址取自设置 kuke.weixin.url，默认指向本机服务器
    private static final String WEIXIN_API = System.getProperty("kuke.weixin.url", AppContext.SERVER_URL + "/mobile/");
    /**
     * Templates whose upper-case placeholders are filled in by getCodeRequest and getUserInfo,
     * e.g. code abc turns code=CODE into code=abc.
     */
    public static String GetCodeRequest = WEIXIN_API + "wxAccessToken.do?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    public static String GetUserInfo = WEIXIN_API + "wxUserInfo.do?access_token=ACCESS_TOKEN&openid=OPENID";

    /**
     * Last platform given to login; onActivityResult uses it to pick which SDK receives the
     * result, so it must still match the pending authorization when the result arrives.
     */
    private String curType;


    /**
     * Stays null until the first QQ login, which keeps onActivityResult from routing results to QQ
     * before then.
     */
    private Tencent tencent;
    /**
     * One instance shared by tencent.login and Tencent.onActivityResultData, so the QQ result
     * reaches the same handler by either path.
     */
    private QQListener qqListener = new QQListener();

    /**
     * @param context 创建的类必须是Activity,否则出错
     **/
    public ThirdLoginManager(Activity context) {
        loginActivity = context;
        init();
    }

    private void init() {
        // The Weibo objects are built up front so login only has to call authorize.
        mAuthInfo = new AuthInfo(loginActivity, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(loginActivity, mAuthInfo);

        mWeixinAPI = WXAPIFactory.createWXAPI(loginActivity, "YOUR_WEIXIN_APP_ID", false);
        mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");

        // Without this registration onEventMainThread never receives WeChat results.
        EventBus.getDefault().register(this);
    }


    public void destroy() {
        // Pairs with the register call in init; EventBus otherwise keeps holding this manager and,
        // through it, the Activity.
        EventBus.getDefault().unregister(this);
    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    /**
     * An unknown type does nothing, not even onPreLogin; a null type matches no branch because
     * equals is called on the constants.
     */
    public void login(String type) {
        this.curType = type;
        if (LOGIN_TYPE_WEIXIN.equals(type)) {
            if (null != mWeixinAPI) {
                // A missing WeChat app is reported as an error and no request is sent; otherwise
                // onPreLogin runs before the request goes out.
                if (!mWeixinAPI.isWXAppInstalled() && null != listener) {
                    listener.onError(LOGIN_TYPE_WEIXIN, "没有安装微信APP，请先安装");
                } else {
                    if (listener != null) {
                        listener.onPreLogin("微信");
                    }
                    // This class learns the reply to this request only through onEventMainThread.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.transaction = "login";
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    mWeixinAPI.sendReq(req);
                }
            }
        } else if (LOGIN_TYPE_QQ.equals(type)) {
            if (listener != null) {
                listener.onPreLogin("QQ");
            }

            // Each QQ attempt creates a new Tencent instance that replaces any earlier one;
            // qqListener receives the result.
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", loginActivity);
            tencent.login(loginActivity, "all", qqListener);
        } else if (LOGIN_TYPE_WEIBO.equals(type)) {
            if (listener != null) {
                listener.onPreLogin("微博");
            }
            if (null != mSsoHandler) {
                // WeiboListener gets the outcome once onActivityResult forwards the Activity
                // result to authorizeCallBack.
                mSsoHandler.authorize(new WeiboListener());
            }
        }
    }


    /**
     * The host Activity must forward its onActivityResult here; with curType WEIXIN or null the
     * result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LOGIN_TYPE_WEIBO.equals(curType) && mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else if (LOGIN_TYPE_QQ.equals(curType) && tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * The result code selects one of three paths: denial reports an error, success fetches the
     * profile, and user cancel or any other code reports a cancel.
     */
    public void onEventMainThread(WeiXinLoginEvent event) {
        String get_access_token_url;
        switch (event.getResult()) {
            case com.tencent.mm.sdk.modelmsg.SendAuth.Resp.ErrCode.ERR_AUTH_DENIED:
                if (null != listener) {
                    listener.onError(LOGIN_TYPE_WEIXIN, "微信发送被拒绝");
                }
                break;
            case com.tencent.mm.sdk.modelmsg.SendAuth.Resp.ErrCode.ERR_OK:
                // Only the token URL is built here; both network calls happen in call(), whose
                // return value onSuccess turns into onComplete, or into onError when it is null.
                get_access_token_url = getCodeRequest(event.getCode());
                new JupiterAsyncTask<User>(loginActivity) {
                    @Override
                    public User call() throws Exception {
                        // Two steps: trade the code for access_token and openid, then fetch the
                        // profile with them; a null URL, from a non-200 token reply, ends with
                        // null.
                        String userInfoUrl = WXGetUserInfoUrlFromAccessToken(get_access_token_url);
                        if (userInfoUrl != null) {
                            return WXGetUserInfo(userInfoUrl);
                        }
                        return null;
                    }

                    @Override
                    protected void onSuccess(User user) throws Exception {
                        // With no listener set, the fetched user is dropped.
                        if (listener != null) {
                            if (user == null) {
                                listener.onError(LOGIN_TYPE_WEIXIN, "微信获取用户信息失败");
                            } else {
                                listener.onComplete(LOGIN_TYPE_WEIXIN, user);
                            }
                        }
                    }
                }.execute();
                break;
            // ERR_USER_CANCEL falls through to default, so every unrecognised code is reported as
            // a cancel, not an error.
            case com.tencent.mm.sdk.modelmsg.SendAuth.Resp.ErrCode.ERR_USER_CANCEL:
            default:
                if (null != listener) {
                    listener.onCancel(LOGIN_TYPE_WEIXIN);
                }
                break;
        }
    }

    /**
     * Receives the Weibo SSO result; a valid token leads to a profile request whose JSON becomes
     * the User passed to onComplete.
     */
    class WeiboListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Token, uid and phone number come from the result bundle; isSessionValid then chooses
            // between the profile request and the signature error branch.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            final String phoneNum = mAccessToken.getPhoneNum();
            final String userid = mAccessToken.getUid();

            if (mAccessToken.isSessionValid()) {
                UsersAPI mUsersAPI = new UsersAPI(loginActivity, "YOUR_WEIBO_APP_KEY", mAccessToken);
                // The uid must be numeric text; Long.parseLong throws for anything else, including
                // null.
                long uid = Long.parseLong(userid);
                mUsersAPI.show(uid, new RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        // An empty response is skipped and no listener method runs.
                        if (!TextUtils.isEmpty(response)) {
                            final User user = User.parse(response);
                            if (listener != null) {
                                listener.onComplete(LOGIN_TYPE_WEIBO, user);
                            }
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        if (listener != null) {
                            listener.onError(LOGIN_TYPE_WEIBO, "用户信息获取失败:" + e.toString());
                        }
                    }
                });
            } else {
                // 以下几种情况，您会收到 Code：
                // 1. 当您未在平台上注册的应用程序的包名与签名时；
                // 2. 当您注册的应用程序包名与签名不正确时；
                // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                String code = values.getString("code");
                // Bundle.getString gives null when the key is absent, so the message can end in
                // null.
                if (listener != null) {
                    listener.onError(LOGIN_TYPE_WEIBO, "签名不正确:" + code);
                }
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel(LOGIN_TYPE_WEIBO);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            if (listener != null) {
                listener.onError(LOGIN_TYPE_WEIBO, e.toString());
            }
        }
    }

    /**
     * Handles the QQ login result and, through updateUserInfo, starts the follow-up profile
     * request.
     */
    private class QQListener implements IUiListener {

        @Override
        public void onComplete(Object object) {
            // The login result is cast to JSONObject; initOpenidAndToken stores the token on
            // tencent, and updateUserInfo checks it.
            JSONObject jsonObject = (JSONObject) object;
            initOpenidAndToken(jsonObject);
            updateUserInfo();
        }

        @Override
        public void onError(UiError e) {
            if (listener != null) {
                listener.onError(LOGIN_TYPE_QQ, "QQ 授权失败，错误码：" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel(LOGIN_TYPE_QQ);
            }
        }

        /**
         * Stores token, expiry and openid on tencent only when all three are non-empty; a missing
         * key throws JSONException, which is caught and ignored, so tencent gets no session and
         * updateUserInfo skips the profile request.
         */
        public void initOpenidAndToken(JSONObject jsonObject) {
            try {
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openId = jsonObject.getString("openid");
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    tencent.setAccessToken(token, expires);
                    tencent.setOpenId(openId);
                }
            } catch (Exception e) {
            }
        }

        private void updateUserInfo() {
            // Continues only with a valid session; the profile listener shows failures and cancels
            // as toasts rather than calling listener.
            if (tencent != null && tencent.isSessionValid()) {
                IUiListener qqlistener = new IUiListener() {
                    @Override
                    public void onError(UiError e) {
                        Toasts.showToastFail(loginActivity, "QQ获取用户信息失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete(final Object obj) {
                        JSONObject response = (JSONObject) obj;

                        final User user = User.parse(response);
                        // id is overwritten with the openid held by tencent, whatever parse read
                        // from the response.
                        user.id = tencent.getOpenId();
                        if (listener != null) {
                            listener.onComplete(LOGIN_TYPE_QQ, user);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Toasts.showToastInfoShort(loginActivity, "QQ获取用户信息取消");
                    }
                };

                UserInfo mInfo = new UserInfo(loginActivity, tencent.getQQToken());
                mInfo.getUserInfo(qqlistener);
            }
        }
    }

    public static String getCodeRequest(String code) {
        // 模板保持不变，每次请求单独替换占位符
        String result = GetCodeRequest.replace("APPID", urlEnodeUTF8("YOUR_WEIXIN_APP_ID"));
        result = result.replace("SECRET", urlEnodeUTF8("YOUR_WEIXIN_APP_SECRET"));
        result = result.replace("CODE", urlEnodeUTF8(code));
        return result;
    }

    public static String getUserInfo(String access_token, String openid) {
        // 模板保持不变，每次请求单独替换占位符
        String result = GetUserInfo.replace("ACCESS_TOKEN", urlEnodeUTF8(access_token));
        result = result.replace("OPENID", urlEnodeUTF8(openid));
        return result;
    }

    /**
     * Any exception, such as an unsupported charset, leaves str unchanged.
     */
    public static String urlEnodeUTF8(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * POSTs the code URL, reads the JSON body and builds the profile URL from its access_token and
     * openid. A non-200 status returns null; an I/O or JSON failure leaves both values empty and
     * still returns a URL.
     */
    private String WXGetUserInfoUrlFromAccessToken(String get_access_token_url) {
        HttpClient get_access_token_httpClient = new DefaultHttpClient();
        String access_token = "";
        String openid = "";

        try {
            HttpPost postMethod = new HttpPost(get_access_token_url);

            HttpResponse response = get_access_token_httpClient.execute(postMethod);
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String str = "";
            // Line breaks are dropped as lines are joined; the JSON parse below does not depend on
            // them.
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            is.close();
            String body = sb.toString();

            JSONObject json = null;
            json = new JSONObject(body);
            if (null == json) {
                return null;
            }
            // Both fields must be JSON strings; a missing key throws JSONException, which is
            // caught below.
            access_token = (String) json.get("access_token");
            openid = (String) json.get("openid");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getUserInfo(access_token, openid);
    }

    /**
     * GETs the profile URL and maps openid and nickname into a User; returns null for a non-200
     * status or when reading or parsing fails before the User is created.
     */
    private User WXGetUserInfo(String get_user_info_url) {
        //使用HttpGet需要创建httpclient
        HttpClient httpClient = new DefaultHttpClient();
        User user = null;

        try {
            HttpGet getMethod = new HttpGet(get_user_info_url);
            HttpResponse response = httpClient.execute(getMethod);//执行GET方法
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String str = "";
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                is.close();
                String body = sb.toString();
                JSONObject json = null;
                json = new JSONObject(body);
                if (null == json) {
                    return null;
                }
                user = new User();
                user.id = (String) json.get("openid");
                user.name = (String) json.get("nickname");
                String headimgurl = (String) json.get("headimgurl");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * which holds a platform tag from the constants above, except in onPreLogin, where it is a
     * display name such as QQ.
     */
    public interface AuthListener {
        void onPreLogin(final String which);

        void onComplete(final String which, final User user);

        void onCancel(final String which);

        void onError(final String which, final String error);
    }
}

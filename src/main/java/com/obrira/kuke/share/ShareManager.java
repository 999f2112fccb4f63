/*
 * Shares content to Weixin through its SDK and reports the outcome to an OnShareListener. The
 * constructor creates and registers the SDK client and subscribes this object to the default
 * EventBus, so destroy must be called to unsubscribe it. selectAndShare opens a ShareSelectDialog,
 * whose buttons set the content's flag and call share. share then builds a WXMediaMessage, either
 * an image or a web page, and sends it. The SDK's answer arrives later as a WeiXinShareEvent
 * posted on the bus, and onEventMainThread maps its error code to onComplete, onCancel or onError.
 */
package com.obrira.kuke.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 功能说明: 分享类
 */
public class ShareManager {
    /**
     * Static, so each new ShareManager replaces the client seen by every instance.
     */
    public static IWXAPI mWeixinAPI;

    // 第三方分享的唯一标志
    public static final String SHARE_TYPE_WEIXIN = "WEIXIN";
    public static final String SHARE_TYPE_QQ = "QQ";
    public static final String SHARE_TYPE_WEIBO = "WEIBO";

    private BaseActivity shareActivity;
    private String curType;

    // 下载地址
    public static final String KUKE_DOWNLOAD_URL = "http://android.app.qq.com/myapp/detail.htm?apkName=com.obrira.kuke";
    /**
     * Null until setListener is called; each callback site checks it first.
     */
    OnShareListener listener;

    public ShareManager(BaseActivity context) {
        shareActivity = context;
        // init uses shareActivity, so the field has to be assigned before this call.
        init();
    }

    /**
     * 功能说明:初始化
     */
    private void init() {
        // 微信
        mWeixinAPI = WXAPIFactory.createWXAPI(shareActivity, "YOUR_WEIXIN_APP_ID", false);
        mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
        // 监听
        EventBus.getDefault().register(this);
    }

    /**
     * 功能说明:释放
     */
    public void destroy() {
        // Without this the bus keeps holding this manager, and through shareActivity the activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 功能说明:分享回调
     */
    public interface OnShareListener {
        /**
         * type is one of the SHARE_TYPE constants; this class only ever passes SHARE_TYPE_WEIXIN.
         */
        public void onComplete(String type);

        public void onError(String type, String message);

        public void onCancel(String type);
    }

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * 功能说明:弹出分享选项框
     *
     * @param content 分享内容
     */
    public void selectAndShare(ShareContent content) {
        if (content != null) {
            // The dialog receives this manager so that its buttons can call share.
            ShareSelectDialog dialogFragment = ShareSelectDialog.newInstance(content, shareActivity, this);
            dialogFragment.show();
        }
    }

    /**
     * 功能说明：分享
     *
     * @param content 分享内容
     */
    public void share(String type, ShareContent content) {
        if (content != null) {
            curType = type;
            if (SHARE_TYPE_WEIXIN.equals(type)) {
                if (mWeixinAPI != null) {
                    if (mWeixinAPI.isWXAppInstalled() == false && listener != null) {
                        listener.onError(SHARE_TYPE_WEIXIN, "没有安装微信APP，请先安装");
                        return;
                    }
                    shareWeiXin(content);
                }
            } else if (SHARE_TYPE_QQ.equals(type)) {

            } else if (SHARE_TYPE_WEIBO.equals(type)) {

            }
        }
    }

    /**
     * 功能说明:微信分享
     */
    private void shareWeiXin(ShareContent content) {
        WXMediaMessage msg;
        // 发送图片
        if (content.getType() == ShareContent.ContentType.Image) {
            msg = new WXMediaMessage();
            Bitmap bmp = content.getBitmap();
            if (bmp == null) {
                // Falls back to the launcher icon so that there is always a bitmap to send.
                bmp = BitmapFactory.decodeResource(shareActivity.getResources(), R.mipmap.ic_launcher);
            }
            WXImageObject imgObj = new WXImageObject(bmp);
            msg.mediaObject = imgObj;
            // The thumbnail is stretched to a 120x120 square whatever the source shape; for
            // example, a 600x300 image becomes 120x120.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            msg.setThumbImage(thumbBmp);
        } else {
            // 创建多媒体对象
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = content.getUrl();

            msg = new WXMediaMessage(webpage);
            if (content.getBitmap() != null) {
                // For web pages the content bitmap is used as the thumbnail without scaling.
                msg.setThumbImage(content.getBitmap());
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(shareActivity.getResources(), R.mipmap.ic_launcher);
                msg.setThumbImage(thumb);
            }
            msg.title = content.getTitle();
            msg.description = content.getDesription();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share";
        req.message = msg;
        // FLAG_WEIXIN sends to a chat session; any other flag, including FLAG_WEIXIN_MOMENT, posts
        // to the timeline.
        req.scene = content.getFlag() == ShareSelectDialog.FLAG_WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWeixinAPI.sendReq(req);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * 功能说明:微信回调回来的事件
     *
     * @param event
     */
    public void onEventMainThread(WeiXinShareEvent event) {
        // By the EventBus naming convention this runs on the main thread, and every registered
        // ShareManager receives the same event.
        switch (event.getResult()) {
            case BaseResp.ErrCode.ERR_OK: // 成功
                if (listener != null) {
                    listener.onComplete(SHARE_TYPE_WEIXIN);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                if (listener != null) {
                    listener.onCancel(SHARE_TYPE_WEIXIN);
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED: // 被拒绝
                if (listener != null) {
                    listener.onError(SHARE_TYPE_WEIXIN, "微信分享被拒绝");
                }
                break;
            default: // 发送失败、一般错误、不支持
                if (listener != null) {
                    listener.onError(SHARE_TYPE_WEIXIN, "微信分享失败");
                }
                break;
        }

    }
}

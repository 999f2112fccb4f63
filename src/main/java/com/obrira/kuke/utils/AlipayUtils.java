/*
 * Collects the order fields through chained setters, then alipay() builds the order string, signs
 * it with the private key from AlipayParams and passes it to PayTask on a new thread. The SDK's
 * answer is reduced to its resultStatus, and onResult maps that to a toast and a listener call on
 * the UI thread. The activity and listener must be set before alipay(), since both are used
 * without checks.
 */
package com.obrira.kuke.utils;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.vo.AlipayParams;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付: builds and signs the order from the server's AlipayParams, pays it through the
 * Alipay SDK on a worker thread and reports the result on the main thread.
 */
public class AlipayUtils {

    /**
     * onFailure covers a cancel (6001), any other status and any exception thrown while building,
     * signing or paying.
     */
    public interface OnPayListener {
        void onSuccess();

        void onFailure();

        /** 8000: the payment is still being confirmed. */
        void onConfirm();
    }

    /**
     * Fixed at construction and read only on the worker thread, for the partner, seller, notify
     * URL and key.
     */
    private final AlipayParams params;
    private Activity activity;
    private String subject;
    private String body;
    private String price;
    private OnPayListener onPayListener;

    private AlipayUtils(AlipayParams params) {
        this.params = params;
    }

    public static AlipayUtils newInstance(AlipayParams params) {
        return new AlipayUtils(params);
    }

    public AlipayUtils setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AlipayUtils setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public AlipayUtils setBody(String body) {
        this.body = body;
        return this;
    }

    public AlipayUtils setPrice(String price) {
        this.price = price;
        return this;
    }

    public AlipayUtils setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
        return this;
    }

    /**
     * Signing and the SDK call run off the UI thread. Afterwards runOnUiThread hands the status to
     * onResult, so toasts and listener callbacks always run on the UI thread.
     */
    public void alipay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status;
                try {
                    String orderInfo = getOrderInfo();
                    // The Base64 signature can contain '+', '/' and '=', so it is URL-encoded
                    // before being placed in the quoted sign field.
                    String sign = URLEncoder.encode(sign(orderInfo, params.getPrivateKey()), "UTF-8");
                    String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
                    status = getResultStatus(new PayTask(activity).pay(payInfo));
                } catch (Exception e) {
                    e.printStackTrace();
                    status = null;
                }
                final String resultStatus = status;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResult(resultStatus);
                    }
                });
            }
        }).start();
    }

    /**
     * A null status, which comes from an exception or a reply without resultStatus, falls through
     * to the failure branch with the toast "支付失败".
     */
    private void onResult(String resultStatus) {
        if ("9000".equals(resultStatus)) {
            onPayListener.onSuccess();
        } else if ("8000".equals(resultStatus)) {
            Toasts.showToastInfoShort(activity, "支付结果确认中");
            onPayListener.onConfirm();
        } else {
            Toasts.showToastInfoShort(activity, "6001".equals(resultStatus) ? "支付已取消" : "支付失败");
            onPayListener.onFailure();
        }
    }

    /** 订单信息 in the format of Alipay's mobile.securitypay.pay service. */
    private String getOrderInfo() {
        // The trade number is a 14-digit timestamp followed by a random number from 1000 to 9999,
        // so it is 18 digits long, for example 20240101120000 plus 4821.
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                + (new Random().nextInt(9000) + 1000);
        return "partner=\"" + params.getPartner() + "\""
                + "&seller_id=\"" + params.getSeller() + "\""
                + "&out_trade_no=\"" + tradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + params.getNotifyUrl() + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /** RSA (SHA1) signature with the merchant's PKCS#8 private key, Base64. */
    private static String sign(String content, String privateKey) throws Exception {
        // The key string is Base64 of PKCS#8 DER bytes. A malformed key throws here, and alipay()
        // reports that as a failure.
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** The SDK answers "resultStatus={9000};memo={...};result={...}". */
    private static String getResultStatus(String result) {
        String key = "resultStatus={";
        // For "resultStatus={6001};memo={}" the start moves past the key, to the index of 6, and
        // the substring runs up to the next '}', giving "6001".
        int start = result.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        return result.substring(start, result.indexOf('}', start));
    }
}

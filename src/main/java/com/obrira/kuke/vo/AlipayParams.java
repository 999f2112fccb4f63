package com.obrira.kuke.vo;

import java.io.Serializable;

/**
 * 支付宝支付参数, fetched from the server and handed to AlipayUtils to build the order.
 */
public class AlipayParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String partner; // 合作者身份ID
    private String seller; // 卖家支付宝账号
    private String privateKey; // 商户私钥
    private String notifyUrl; // 服务器异步通知地址

    public String getPartner() {
        return partner;
    }

    public String getSeller() {
        return seller;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

}

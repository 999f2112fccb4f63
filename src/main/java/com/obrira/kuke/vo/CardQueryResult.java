package com.obrira.kuke.vo;

import java.io.Serializable;

/**
 * 银行卡查询结果. status 1 means data holds the card info; other values are error codes.
 */
public class CardQueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status; // 状态码
    private CardInfo data; // 银行卡信息

    public int getStatus() {
        return status;
    }

    public CardInfo getData() {
        return data;
    }

    /**
     * Text for an error status.
     */
    public static String getErrorDesc(int status) {
        switch (status) {
            case 0:
                return "银行卡号不能为空";
            case 2:
                return "银行卡号格式错误";
            case 3:
                return "未查询到该银行卡信息";
            default:
                return "未知错误";
        }
    }

}

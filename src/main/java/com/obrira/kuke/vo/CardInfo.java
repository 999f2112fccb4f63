package com.obrira.kuke.vo;

import java.io.Serializable;

/**
 * 银行卡信息 from the card lookup; the lower-case names are the lookup's JSON keys.
 */
public class CardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bankname; // 银行名称
    private String cardname; // 卡种，如 借记卡

    public String getBankname() {
        return bankname;
    }

    public String getCardname() {
        return cardname;
    }

}

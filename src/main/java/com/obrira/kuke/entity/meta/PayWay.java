package com.obrira.kuke.entity.meta;

/**
 * Ordinals: ACCOUNT 0, ALIPAY 1, COMPANYACCOUNT 2, WEIXIN 3.
 */
public enum PayWay {
	ACCOUNT,/* 账户付款*/
	ALIPAY,/* 支付宝付款*/
	COMPANYACCOUNT,/*企业支付*/
	WEIXIN;
}

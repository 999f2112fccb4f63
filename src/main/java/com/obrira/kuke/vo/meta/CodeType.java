package com.obrira.kuke.vo.meta;

/**
 * 验证码用途, sent to the server by name.
 */
public enum CodeType {
    ADD_BANKCARD, /* 添加银行卡 */
    CHANGE_PAY_PASSWORD, /* 修改支付密码 */
    CHANGE_MOBILE /* 修改手机号 */
}

/*
 * Kinds of promotion trigger, one constant for each user or hotline event.
 */
package com.obrira.kuke.entity.meta;

/*（Login(登陆),Rest(每日重置签到),Register(用户注册),Share(用户分享),OrderFinshed(用户订单完成),PhoneHotPromotion(电话热线)）*/
public enum PromotionType {
	Login,Rest,Register,Share,OrderFinshed,PhoneHotPromotion
}

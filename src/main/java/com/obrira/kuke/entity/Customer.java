/*
 * Serializable customer profile that carries account, personal and contact data, plus expert-side
 * figures: ratings, evaluation and order counts, and skills. Implementing DistanceObject lets
 * customers be compared by position through getDistaceFrom, which reads only lat and lng. Many
 * status and rating fields have getters only, so in this class they are filled only by means other
 * than setters.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.core.utils.DistanceObject;
import com.obrira.kuke.core.utils.GpsUtils;
import com.obrira.kuke.entity.meta.Authen;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.entity.meta.Sex;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 客户（用户资料）. Experts are customers with expert set; lat/lng is the last known position.
 */
public class Customer implements Serializable, DistanceObject<Customer> {

	private static final long serialVersionUID = 1L;
	private int customerId; // 客户id
	private String customerName; // 登录名
	private String password; // 密码
	/**
	 * Kept separately from password; Draw sends a pay password with each withdrawal.
	 */
	private String payPassword; // 支付密码
	private String nickName; // 昵称
	private String realName; // 真实姓名
	private String mobile; // 手机号
	private String address; // 地址
	private String signature; // 个性签名
	private Sex sex; // 性别
	private Date birthday; // 生日
	private int workYear; // 工作年限
	/**
	 * The balance is held as a float.
	 */
	private float account; // 账户余额
	private int companyId; // 所属企业id
	private String companyName; // 所属企业
	private String channelId; // 推送通道id
	/**
	 * The limit, in minutes, for how long this customer may cancel an order.
	 */
	private int cancelOrderMaxMinute; // 可取消订单的最长分钟数
	private String tag; // 标签，"coe" 为实训用户
	/**
	 * This field has a getter only, as do authIdNum, expert and the scores.
	 */
	private OnlineStatus onlineStatus; // 在线状态
	private Authen authIdNum; // 身份证认证状态
	private boolean expert; // 是否专家
	/**
	 * Relative to the signed-in user rather than to this customer, so the same person can carry
	 * different values in different sessions.
	 */
	private boolean attention; // 当前用户是否已关注
	/**
	 * The overall score, shown alongside the three part scores that Evaluation submits per order.
	 */
	private float score; // 综合评分
	private float descScore; // 描述相符评分
	private float serviceScore; // 服务态度评分
	private float responseScore; // 响应速度评分
	private int evaluationNum; // 评价数
	private int orderAmount; // 接单数
	private Set<Skill> skills; // 技能
	/**
	 * Both coordinates default to 0 until they are set, so an unset position counts as 0,0 in
	 * distance checks.
	 */
	private double lat; // 纬度
	private double lng; // 经度

	public Customer() {
	}

	/**
	 * An id-only form, for referring to an existing customer.
	 */
	public Customer(int customerId) {
		this.customerId = customerId;
	}

	/**
	 * Distance in metres between the two positions.
	 */
	@Override
	public double getDistaceFrom(Customer o) {
		// The result depends only on the four coordinates; o must not be null, since its getters
		// are called directly.
		return GpsUtils.gps2m(lat, lng, o.getLat(), o.getLng());
	}

	public int getCustomerId() {
		return customerId;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPayPassword() {
		return payPassword;
	}
	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public Sex getSex() {
		return sex;
	}
	public void setSex(Sex sex) {
		this.sex = sex;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public int getWorkYear() {
		return workYear;
	}
	public void setWorkYear(int workYear) {
		this.workYear = workYear;
	}
	public float getAccount() {
		return account;
	}
	public void setAccount(float account) {
		this.account = account;
	}
	public int getCompanyId() {
		return companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public String getChannelId() {
		return channelId;
	}
	public int getCancelOrderMaxMinute() {
		return cancelOrderMaxMinute;
	}
	public String getTag() {
		return tag;
	}
	public OnlineStatus getOnlineStatus() {
		return onlineStatus;
	}
	public Authen getAuthIdNum() {
		return authIdNum;
	}
	public boolean isExpert() {
		return expert;
	}
	public boolean isAttention() {
		return attention;
	}
	/**
	 * attention is the only relation or status field with a setter, so the follow state can be
	 * changed locally.
	 */
	public void setAttention(boolean attention) {
		this.attention = attention;
	}
	public float getScore() {
		return score;
	}
	public float getDescScore() {
		return descScore;
	}
	public float getServiceScore() {
		return serviceScore;
	}
	public float getResponseScore() {
		return responseScore;
	}
	public int getEvaluationNum() {
		return evaluationNum;
	}
	public int getOrderAmount() {
		return orderAmount;
	}
	public Set<Skill> getSkills() {
		return skills;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
}

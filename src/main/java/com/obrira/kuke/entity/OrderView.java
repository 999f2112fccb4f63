/*
 * Serializable read model of one order that carries both parties' names, sex, tags and online
 * states side by side. It also holds pricing, timing, report, evaluation and audit data. Two
 * helpers derive figures from the timer: calcHours rounds the timed total up to whole hours, and
 * calcPauseMinutes is the wall-clock service span minus that total. Only orderState, buyHour and
 * money can be changed locally; everything else is read-only here.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.entity.meta.Score;
import com.obrira.kuke.entity.meta.ServiceTimeType;
import com.obrira.kuke.entity.meta.Sex;
import com.obrira.kuke.vo.FileInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 订单视图: the flattened read model of an order, carrying both parties (customerXxx / expertXxx).
 * OrderBill is the write side of the same order.
 */
public class OrderView implements Serializable {

	private static final long serialVersionUID = 1L;
	private int orderId; // 订单id
	private String billCode; // 订单号
	private Date orderTime; // 下单时间
	private OrderState orderState; // 订单状态
	private ServiceTimeType serviceTimeType; // 计时状态
	private int price; // 单价（元/小时）
	private int buyHour; // 购买小时数
	private int actualHours; // 实际小时数
	/**
	 * A zero amount marks a free order.
	 */
	private int money; // 订单金额，0为免费订单
	/**
	 * A boxed Integer, so that null means no coupon was used, which is distinct from a discount of
	 * 0.
	 */
	private Integer couponMoney; // 优惠金额，null为未使用优惠券
	private Date beginServiceTime; // 开始服务时间
	private Date endServiceTime; // 结束服务时间
	/**
	 * Timed milliseconds, which exclude pauses; calcHours and calcPauseMinutes both derive from
	 * this.
	 */
	private long totalTime; // 计时总时长（毫秒）
	private Date finishTime; // 完成时间
	/**
	 * A null value means the order has not been evaluated yet.
	 */
	private Date eatTime; // 评价时间，null为未评价
	private String report; // 服务报告
	private List<FileInfo> fileInfos; // 服务报告附件
	private String evaluation; // 评价内容
	private Score score; // 评价
	private List<FileInfo> evaluationFiles; // 评价附件
	private String checkOpinion; // 审核意见
	private boolean checkPass; // 审核是否通过
	/**
	 * These two flags report why a payment attempt was refused.
	 */
	private boolean pwdError; // 支付密码错误
	private boolean accountError; // 余额不足
	private int customerId; // 客户id
	private String customerName; // 客户名
	private Sex customerSex; // 客户性别
	private String customerTag; // 客户标签
	private OnlineStatus customerOnlineStatus; // 客户在线状态
	private int expertId; // 专家id
	private String expertName; // 专家名
	private Sex expertSex; // 专家性别
	private String expertTag; // 专家标签
	private OnlineStatus expertOnlineStatus; // 专家在线状态
	/**
	 * Holds the expert's phone only; the customer's number is not carried.
	 */
	private String mobile; // 专家电话
	private String serviceName; // 服务类型
	private String techName; // 技术

	/**
	 * Timed hours (totalTime), rounded up to whole hours.
	 */
	public int calcHours() {
		// Ceiling division by 3,600,000 ms: 0 gives 0, 1 ms gives 1, 3,600,000 gives 1, and
		// 3,600,001 gives 2. The cast to int happens after the division.
		return (int) ((totalTime + 3600000L - 1) / 3600000L);
	}

	/**
	 * Paused minutes: the span from begin to end of service minus the timed total; 0 while either
	 * time is unknown.
	 */
	public int calcPauseMinutes() {
		// Without both ends of the service span there is nothing to subtract from.
		if (beginServiceTime == null || endServiceTime == null)
			return 0;
		// Example: with begin 10:00 and end 12:00 (7,200,000 ms) and totalTime 5,400,000, the
		// pause is 1,800,000 ms, or 30 minutes. A result of zero or below gives 0, and partial
		// minutes are dropped.
		long pause = endServiceTime.getTime() - beginServiceTime.getTime() - totalTime;
		return pause > 0 ? (int) (pause / 60000L) : 0;
	}

	public int getOrderId() {
		return orderId;
	}
	public String getBillCode() {
		return billCode;
	}
	public Date getOrderTime() {
		return orderTime;
	}
	public OrderState getOrderState() {
		return orderState;
	}
	public void setOrderState(OrderState orderState) {
		this.orderState = orderState;
	}
	public ServiceTimeType getServiceTimeType() {
		return serviceTimeType;
	}
	public int getPrice() {
		return price;
	}
	public int getBuyHour() {
		return buyHour;
	}
	public void setBuyHour(int buyHour) {
		this.buyHour = buyHour;
	}
	public int getActualHours() {
		return actualHours;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public Integer getCouponMoney() {
		return couponMoney;
	}
	public Date getBeginServiceTime() {
		return beginServiceTime;
	}
	public Date getEndServiceTime() {
		return endServiceTime;
	}
	public long getTotalTime() {
		return totalTime;
	}
	public Date getFinishTime() {
		return finishTime;
	}
	public Date getEatTime() {
		return eatTime;
	}
	public String getReport() {
		return report;
	}
	public List<FileInfo> getFileInfos() {
		return fileInfos;
	}
	public String getEvaluation() {
		return evaluation;
	}
	public Score getScore() {
		return score;
	}
	public List<FileInfo> getEvaluationFiles() {
		return evaluationFiles;
	}
	public String getCheckOpinion() {
		return checkOpinion;
	}
	public boolean isCheckPass() {
		return checkPass;
	}
	public boolean isPwdError() {
		return pwdError;
	}
	public boolean isAccountError() {
		return accountError;
	}
	public int getCustomerId() {
		return customerId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public Sex getCustomerSex() {
		return customerSex;
	}
	public String getCustomerTag() {
		return customerTag;
	}
	public OnlineStatus getCustomerOnlineStatus() {
		return customerOnlineStatus;
	}
	public int getExpertId() {
		return expertId;
	}
	public String getExpertName() {
		return expertName;
	}
	public Sex getExpertSex() {
		return expertSex;
	}
	public String getExpertTag() {
		return expertTag;
	}
	public OnlineStatus getExpertOnlineStatus() {
		return expertOnlineStatus;
	}
	public String getMobile() {
		return mobile;
	}
	public String getServiceName() {
		return serviceName;
	}
	public String getTechName() {
		return techName;
	}
}

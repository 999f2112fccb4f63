// Part of the stand-in REST server: the endpoints of orders, customer side, and the order helpers the
// expert-side and wallet endpoints share (order, view, set, answer, serviceTime, timer).
// States: TO_BE_PAID -> (payOrder) TO_BE_HANDLE -> (beginServiceOrder) UNDER_WAY -> (endServiceOrder)
// EXPERT_WRITE_REPORT -> (finishOrder/serviceReport) TO_BE_CONFIRM -> (confirmOrder/offsetOrder) FINISH;
// CANCELED from the first three, APPEALING -> APPEAL_FINISH by appealOrder.
package kukeserver;

import com.google.gson.JsonObject;
import com.obrira.kuke.chat.MessageManager;
import com.obrira.kuke.core.page.PageResult;
import com.obrira.kuke.entity.Appeal;
import com.obrira.kuke.entity.CancelledOrder;
import com.obrira.kuke.entity.CouponCustomer;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderBill;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.Trade;
import com.obrira.kuke.entity.meta.AppealState;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.entity.meta.PayWay;
import com.obrira.kuke.entity.meta.Score;
import com.obrira.kuke.entity.meta.ServiceTimeType;
import com.obrira.kuke.entity.meta.TradeType;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.FileInfo;
import com.obrira.kuke.vo.OrderCoupon;
import com.obrira.kuke.vo.OrderQuery;
import com.obrira.kuke.vo.ResultCode;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static kukeserver.Endpoints.result;

public class OrderEndpoints {
    private static final int PAGE_SIZE = 10;

    // ---- shared helpers ----

    /** The stored order with this id (in one of the states, when any are given), or null. */
    public static OrderView order(State s, int orderId, OrderState... states) {
        for (OrderView o : s.orders)
            if (o.getOrderId() == orderId)
                return states.length == 0 || Arrays.asList(states).contains(o.getOrderState()) ? o : null;
        return null;
    }

    /** The order as the app sees it: a copy with both parties, the expert's mobile and the service time so far. */
    public static OrderView view(State s, OrderView o) {
        if (o == null) return null;
        OrderView v = KukeServer.GSON.fromJson(KukeServer.GSON.toJson(o), OrderView.class);
        Customer c = s.customer(o.getCustomerId()), e = s.customer(o.getExpertId());
        set(v, "customerName", c.getNickName() != null ? c.getNickName() : c.getCustomerName());
        set(v, "customerSex", c.getSex());
        set(v, "customerTag", c.getTag());
        set(v, "customerOnlineStatus", c.getOnlineStatus());
        set(v, "expertName", e.getNickName() != null ? e.getNickName() : e.getCustomerName());
        set(v, "expertSex", e.getSex());
        set(v, "expertTag", e.getTag());
        set(v, "expertOnlineStatus", e.getOnlineStatus());
        set(v, "mobile", e.getMobile());
        set(v, "totalTime", serviceTime(s, o));
        return v;
    }

    /** SUCCESS with the order's view, or FAIL when there is no (fitting) order. */
    public static ExecuteResult<OrderView> answer(State s, OrderView o) {
        return o == null ? result(ResultCode.FAIL, (OrderView) null) : result(ResultCode.SUCCESS, view(s, o));
    }

    /** Sets a field of an entity the app gives no setter for (OrderView has few). */
    public static void set(Object target, String field, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Service time so far (ms): the closed stretches (totalTime) plus the running one. */
    public static long serviceTime(State s, OrderView o) {
        Long since = s.timerSince.get(o.getOrderId());
        return o.getTotalTime() + (since == null ? 0 : System.currentTimeMillis() - since);
    }

    /** Runs the timer (START_SERVICE_TIME) or stops it (PAUSE_/FINISH_/NO_SERVICE_TIME), keeping the time so far. */
    public static void timer(State s, OrderView o, ServiceTimeType type) {
        set(o, "totalTime", serviceTime(s, o));
        s.timerSince.remove(o.getOrderId());
        if (type == ServiceTimeType.START_SERVICE_TIME) s.timerSince.put(o.getOrderId(), System.currentTimeMillis());
        set(o, "serviceTimeType", type);
    }

    private static boolean isCustomer(Request r, OrderView o) {
        return o != null && o.getCustomerId() == r.intParam("customerId");
    }

    /** An order with only its id, as other records refer to it. */
    static OrderView idOnly(int orderId) {
        OrderView o = new OrderView();
        set(o, "orderId", orderId);
        return o;
    }

    /** A trade of |delta| on the order; paid by balance or company wallet, delta moves that money. */
    private static void trade(State s, Customer c, PayWay way, TradeType type, float delta, int orderId) {
        boolean company = way == PayWay.COMPANYACCOUNT;
        if (company) s.companyAccounts.put(c.getCompanyId(), s.companyAccounts.get(c.getCompanyId()) + delta);
        else if (way == PayWay.ACCOUNT) c.setAccount(c.getAccount() + delta);
        List<Trade> into = company ? s.companyTrades : s.trades;
        int id = 0;
        for (Trade t : into) id = Math.max(id, t.getTradeId());
        Trade t = new Trade();
        t.setTradeId(id + 1);
        t.setCustomer(new Customer(c.getCustomerId()));
        t.setTradeType(type);
        t.setMoney(Math.abs(delta));
        t.setTradeTime(new Date());
        t.setOrderView(idOnly(orderId));
        into.add(t);
    }

    // ---- buying ----

    /** The customer's coupons still valid, one per kind (they fit every service and technology). */
    public static Object getOrderCouponsByCustomerId(Request r) {
        List<OrderCoupon> coupons = new ArrayList<OrderCoupon>();
        List<Integer> seen = new ArrayList<Integer>();
        for (CouponCustomer cc : r.state().couponCustomers)
            if (cc.getCustomer().getCustomerId() == r.intParam("customerId") && !seen.contains(cc.getCoupon().getCouponId())
                    && (cc.getCoupon().getValidateDate() == null || cc.getCoupon().getValidateDate().after(new Date()))) {
                seen.add(cc.getCoupon().getCouponId());
                coupons.add(KukeServer.GSON.fromJson(KukeServer.GSON.toJson(cc.getCoupon()), OrderCoupon.class));
            }
        return coupons;
    }

    /** A new order of the skill's hours; a held coupon is used up. Free orders wait to be handled, others to be paid. */
    public static Object addOrderBill(Request r) {
        State s = r.state();
        JsonObject b = r.json().getAsJsonObject();
        int customerId = b.getAsJsonObject("customer").get("customerId").getAsInt();
        Skill skill = ServiceEndpoints.skill(s, b.getAsJsonObject("skill").get("skillId").getAsInt());
        int hours = b.get("buyHour").getAsInt();
        Integer couponMoney = null;
        if (b.has("couponCustomer")) {
            int couponId = b.getAsJsonObject("couponCustomer").getAsJsonObject("coupon").get("couponId").getAsInt();
            for (CouponCustomer cc : s.couponCustomers)
                if (cc.getCustomer().getCustomerId() == customerId && cc.getCoupon().getCouponId() == couponId) {
                    couponMoney = cc.getCoupon().getMoney();
                    s.couponCustomers.remove(cc);
                    break;
                }
        }
        int id = 0;
        for (OrderView o : s.orders) id = Math.max(id, o.getOrderId());
        OrderView o = new OrderView();
        Date now = new Date();
        set(o, "orderId", id + 1);
        set(o, "billCode", new SimpleDateFormat("yyyyMMddHHmm").format(now) + String.format("%02d", id + 1));
        set(o, "orderTime", now);
        set(o, "customerId", customerId);
        set(o, "expertId", skill.getCustomer().getCustomerId());
        set(o, "serviceName", skill.getServiceType().getServiceName());
        set(o, "techName", skill.getTechnology().getTechName());
        set(o, "price", skill.getPrice());
        set(o, "buyHour", hours);
        set(o, "couponMoney", couponMoney);
        set(o, "money", Math.max(0, skill.getPrice() * hours - (couponMoney == null ? 0 : couponMoney)));
        set(o, "serviceTimeType", ServiceTimeType.NO_SERVICE_TIME);
        o.setOrderState(o.getMoney() == 0 ? OrderState.TO_BE_HANDLE : OrderState.TO_BE_PAID);
        s.orders.add(o);
        return view(s, o);
    }

    // ---- my orders ----

    /** The customer's orders (of one state if given), newest first. */
    public static Object pagedOrderBills(Request r) {
        return orderPage(r.state(), r.body(OrderQuery.class), false);
    }

    /** One page of the customer's orders, or of the expert's, of the query's state if given, newest first. */
    static PageResult<OrderView> orderPage(State s, OrderQuery q, boolean asExpert) {
        List<OrderView> mine = new ArrayList<OrderView>();
        for (OrderView o : s.orders)
            if ((asExpert ? o.getExpertId() : o.getCustomerId()) == q.getCustomerId()
                    && (q.getOrderState() == null || q.getOrderState() == o.getOrderState()))
                mine.add(o);
        Collections.sort(mine, new Comparator<OrderView>() {
            @Override
            public int compare(OrderView a, OrderView b) {
                return b.getOrderTime().compareTo(a.getOrderTime());
            }
        });
        PageResult<OrderView> page = new PageResult<OrderView>();
        for (int i = (q.getPage() - 1) * PAGE_SIZE; i >= 0 && i < Math.min(mine.size(), q.getPage() * PAGE_SIZE); i++)
            page.getContent().add(view(s, mine.get(i)));
        return page;
    }

    // ---- the service timer ----

    /** Either party starts the service of a paid order by its bill code (the customer's button or the expert's scan). */
    public static Object beginServiceOrder(Request r) {
        State s = r.state();
        Customer me = r.me();
        for (OrderView o : s.orders)
            if (o.getBillCode().equals(r.param("billCode")) && o.getOrderState() == OrderState.TO_BE_HANDLE && me != null
                    && (me.getCustomerId() == o.getCustomerId() || me.getCustomerId() == o.getExpertId())) {
                o.setOrderState(OrderState.UNDER_WAY);
                set(o, "beginServiceTime", new Date());
                set(o, "totalTime", 0L);
                timer(s, o, ServiceTimeType.START_SERVICE_TIME);
                return answer(s, o);
            }
        return answer(s, null);
    }

    public static Object getServiceOrder(Request r) {
        return answer(r.state(), order(r.state(), r.intParam("orederId")));
    }

    /** The service time so far (ms); -1 for an order whose service has not begun. */
    public static Object getOrderServiceTime(Request r) {
        OrderView o = order(r.state(), r.intParam("orderId"));
        return o == null || o.getBeginServiceTime() == null ? -1L : serviceTime(r.state(), o);
    }

    /** The customer asks the expert to pause (the expert is told, and pauses with stopOrderTimer); only while the timer runs. */
    public static Object applyStopOrderTimer(Request r) {
        OrderView o = order(r.state(), r.intParam("orderId"), OrderState.UNDER_WAY);
        if (!isCustomer(r, o) || o.getServiceTimeType() != ServiceTimeType.START_SERVICE_TIME) return result(ResultCode.FAIL, null);
        tellExpert(o, "暂停计时申请", "客户申请暂停服务计时（订单 " + o.getBillCode() + "），请在计时页面点击暂停计时");
        return result(ResultCode.SUCCESS, null);
    }

    /** The customer resumes a paused timer (also the answer to the expert's applyStartOrderTimer); the expert is told. */
    public static Object startOrderTimer(Request r) {
        OrderView o = order(r.state(), r.intParam("orderId"), OrderState.UNDER_WAY);
        if (!isCustomer(r, o) || o.getServiceTimeType() != ServiceTimeType.PAUSE_SERVICE_TIME)
            return result(ResultCode.FAIL, null);
        timer(r.state(), o, ServiceTimeType.START_SERVICE_TIME);
        tellExpert(o, "服务计时开始", "客户已开始服务计时（订单 " + o.getBillCode() + "）");
        return result(ResultCode.SUCCESS, null);
    }

    /** A system message to the order's expert, linked to the order on the expert's side. */
    private static void tellExpert(OrderView o, String title, String content) {
        MessageEndpoints.sendSystemMessage(o.getExpertId(), title, content, MessageManager.TYPE_INTENT,
                MessageManager.LINK_EXPERT_ORDER, String.valueOf(o.getOrderId()));
    }

    /** Within the first minute of service the customer takes the start back: the order waits to be handled again. */
    public static Object cannelOrderTimer(Request r) {
        State s = r.state();
        OrderView o = order(s, r.intParam("orderId"), OrderState.UNDER_WAY);
        if (!isCustomer(r, o) || serviceTime(s, o) > 60 * 1000L) return answer(s, null);
        timer(s, o, ServiceTimeType.NO_SERVICE_TIME);
        set(o, "totalTime", 0L);
        set(o, "beginServiceTime", null);
        o.setOrderState(OrderState.TO_BE_HANDLE);
        return answer(s, o);
    }

    // ---- cancelling ----

    /** Cancels an order not yet served or within the customer's cancel time of service; what was paid goes back. */
    public static Object cancelledOrder(Request r) {
        State s = r.state();
        OrderView o = order(s, r.intParam("orderId"), OrderState.TO_BE_PAID, OrderState.TO_BE_HANDLE, OrderState.UNDER_WAY);
        Customer c = o == null ? null : s.customer(o.getCustomerId());
        if (o == null || serviceTime(s, o) > c.getCancelOrderMaxMinute() * 60 * 1000L) return result(ResultCode.FAIL, null);
        if (o.getOrderState() != OrderState.TO_BE_PAID && o.getMoney() > 0)
            trade(s, c, PayWay.ACCOUNT, TradeType.ORDER_CANCEL, o.getMoney(), o.getOrderId());
        if (o.getServiceTimeType() == ServiceTimeType.START_SERVICE_TIME) timer(s, o, ServiceTimeType.PAUSE_SERVICE_TIME);
        o.setOrderState(OrderState.CANCELED);
        JsonObject cancel = new JsonObject();
        cancel.add("orderView", KukeServer.GSON.toJsonTree(idOnly(o.getOrderId())));
        cancel.addProperty("cancelReason", r.param("cancelReason"));
        cancel.add("cancelTime", KukeServer.GSON.toJsonTree(new Date()));
        s.cancelledOrders.add(KukeServer.GSON.fromJson(cancel, CancelledOrder.class));
        return result(ResultCode.SUCCESS, null);
    }

    public static Object getCancelledOrderByOrderId(Request r) {
        State s = r.state();
        for (CancelledOrder c : s.cancelledOrders)
            if (c.getOrderView().getOrderId() == r.intParam("orderId")) {
                CancelledOrder copy = KukeServer.GSON.fromJson(KukeServer.GSON.toJson(c), CancelledOrder.class);
                set(copy, "orderView", view(s, order(s, r.intParam("orderId"))));
                return copy;
            }
        return null;
    }

    // ---- completing ----

    /** Completes an order: money for hours bought but not used goes back to the customer. */
    private static void finish(State s, OrderView o) {
        int back = o.getMoney() - o.getPrice() * o.getActualHours();
        if (back > 0) trade(s, s.customer(o.getCustomerId()), PayWay.ACCOUNT, TradeType.ORDER_REFUND, back, o.getOrderId());
        o.setOrderState(OrderState.FINISH);
        set(o, "checkPass", true);
        set(o, "finishTime", new Date());
    }

    /** The customer confirms a reported service that used no more hours than bought. */
    public static Object confirmOrder(Request r) {
        State s = r.state();
        OrderView o = order(s, r.intParam("orderId"), OrderState.TO_BE_CONFIRM);
        if (o == null || o.getReport() == null || o.getActualHours() > o.getBuyHour()) return answer(s, null);
        finish(s, o);
        return answer(s, o);
    }

    /**
     * The customer pays the hours used beyond those bought (price * extra hours, as the server reckons it) and so
     * confirms the order: from the balance or company wallet (pwdError / accountError), or after a client-side payment.
     */
    public static Object offsetOrder(Request r) {
        State s = r.state();
        OrderView o = order(s, r.intParam("orderId"), OrderState.TO_BE_CONFIRM);
        if (o == null || o.getReport() == null || o.getActualHours() <= o.getBuyHour()) return answer(s, null);
        Customer c = s.customer(o.getCustomerId());
        int owed = o.getPrice() * (o.getActualHours() - o.getBuyHour());
        PayWay way = PayWay.valueOf(r.param("payWay"));
        if (way == PayWay.ACCOUNT || way == PayWay.COMPANYACCOUNT) {
            Float balance = way == PayWay.ACCOUNT ? (Float) c.getAccount() : s.companyAccounts.get(c.getCompanyId());
            OrderView failed = view(s, o);
            if (c.getPayPassword() == null || !c.getPayPassword().equals(r.param("pwd"))) set(failed, "pwdError", true);
            else if (balance == null || balance < owed) set(failed, "accountError", true);
            else failed = null;
            if (failed != null) return result(ResultCode.FAIL, failed);
        }
        trade(s, c, way, TradeType.ORDER_OFFSET, -owed, o.getOrderId());
        o.setMoney(o.getMoney() + owed);
        o.setBuyHour(o.getActualHours());
        finish(s, o);
        return answer(s, o);
    }

    // ---- evaluating ----

    /** Evaluates a finished order once; the expert's averages take the three ratings in. */
    public static Object addEvaluation(Request r) {
        State s = r.state();
        JsonObject e = r.json().getAsJsonObject();
        OrderView o = order(s, e.get("orderId").getAsInt(), OrderState.FINISH, OrderState.CHECKING);
        if (o == null || o.getEatTime() != null) return null;
        float desc = e.get("descScore").getAsFloat(), service = e.get("serviceScore").getAsFloat(),
                response = e.get("responseScore").getAsFloat(), mean = (desc + service + response) / 3;
        set(o, "eatTime", new Date());
        set(o, "evaluation", e.get("content").getAsString());
        set(o, "score", mean >= 4 ? Score.GOOD : mean >= 2 ? Score.PLAIN : Score.BAD);
        set(o, "evaluationFiles", new ArrayList<FileInfo>());
        Customer expert = s.customer(o.getExpertId());
        int n = expert.getEvaluationNum();
        set(expert, "descScore", (expert.getDescScore() * n + desc) / (n + 1));
        set(expert, "serviceScore", (expert.getServiceScore() * n + service) / (n + 1));
        set(expert, "responseScore", (expert.getResponseScore() * n + response) / (n + 1));
        set(expert, "score", (expert.getScore() * n + mean) / (n + 1));
        set(expert, "evaluationNum", n + 1);
        return KukeServer.GSON.fromJson(e, com.obrira.kuke.entity.Evaluation.class);
    }

    /** Keeps the file at upload/evaluation/<orderId>/<name> and lists it with the order's evaluation. */
    public static Object uploadEvaluationFile(Request r) {
        OrderView o = order(r.state(), r.intParam("orderId"));
        Request.Upload file = r.files.get("file");
        if (o == null || o.getEatTime() == null || file == null) return result(ResultCode.FAIL, null);
        o.getEvaluationFiles().add(ServiceEndpoints.store(r, "upload/evaluation/" + o.getOrderId() + "/", file));
        return result(ResultCode.SUCCESS, null);
    }

    // ---- appeals ----

    /**
     * APPEALLING opens an appeal on a reported or finished order; statements and calling in customer service go on an
     * open appeal; APPEAL_FINISH (the customer only) ends it.
     */
    public static Object appealOrder(Request r) {
        State s = r.state();
        Appeal a = r.body(Appeal.class);
        Customer me = r.me();
        OrderView o = a.getAppealState() == AppealState.APPEALLING
                ? order(s, a.getOrderBill().getOrderId(), OrderState.TO_BE_CONFIRM, OrderState.EXPERT_WRITE_REPORT, OrderState.CHECKING, OrderState.FINISH)
                : order(s, a.getOrderBill().getOrderId(), OrderState.APPEALING);
        if (o == null || me == null || (me.getCustomerId() != o.getCustomerId() && me.getCustomerId() != o.getExpertId())
                || (a.getAppealState() == AppealState.APPEAL_FINISH && me.getCustomerId() != o.getCustomerId()))
            return result(ResultCode.FAIL, null);
        int id = 0;
        for (Appeal x : s.appeals) id = Math.max(id, x.getAppealId());
        a.setAppealId(id + 1);
        a.setCreateTime(new Date());
        a.setOrderBill(new OrderBill(o.getOrderId()));
        s.appeals.add(a);
        // an appeal ends the order: one appealed before it finished is finished at the appeal
        if (a.getAppealState() == AppealState.APPEALLING && o.getFinishTime() == null) set(o, "finishTime", a.getCreateTime());
        if (a.getAppealState() == AppealState.APPEALLING) o.setOrderState(OrderState.APPEALING);
        if (a.getAppealState() == AppealState.APPEAL_FINISH) o.setOrderState(OrderState.APPEAL_FINISH);
        return result(ResultCode.SUCCESS, null);
    }

    public static Object getAppealsByOrderId(Request r) {
        List<Appeal> list = new ArrayList<Appeal>();
        for (Appeal a : r.state().appeals)
            if (a.getOrderBill().getOrderId() == r.intParam("orderId")) list.add(a);
        return result(ResultCode.SUCCESS, list);
    }
}

// Part of the stand-in REST server: the endpoints of wallet, payments and bank cards, and the card-lookup
// replacement that AppContext.queryCardInfo calls (KukeServer serves it at /kuke/cardQuery/query.do).
package kukeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrira.kuke.entity.BankCard;
import com.obrira.kuke.entity.CouponCustomer;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.Trade;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.entity.meta.PayWay;
import com.obrira.kuke.entity.meta.TradeType;
import com.obrira.kuke.vo.CardInfo;
import com.obrira.kuke.vo.ResultCode;
import com.obrira.kuke.vo.TradeQuery;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WalletEndpoints {
    private static final int PAGE_SIZE = 10;
    /** The merchant's RSA signing key (Base64 PKCS#8): made by the running server on first use, never stored. */
    private static String alipayKey;

    public static Object getCustomerAccount(Request r) {
        return r.state().customer(r.intParam("customerId")).getAccount();
    }

    public static Object getCompanyAccount(Request r) {
        return r.state().companyAccounts.get(r.intParam("companyId"));
    }

    public static Object isPayPassword(Request r) {
        String pwd = r.state().customer(r.intParam("customerId")).getPayPassword();
        return pwd != null && !pwd.isEmpty();
    }

    /** Sets the pay password only when none is set yet. */
    public static Object settingPayPwd(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        if (c.getPayPassword() != null && !c.getPayPassword().isEmpty()) return false;
        c.setPayPassword(r.param("payPassword"));
        return true;
    }

    /** Changes the pay password when the SMS code sent to the customer's own mobile matches. */
    public static Object updatePayPwd(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        String mobile = r.param("mobile");
        if (c == null || mobile == null || !mobile.equals(c.getMobile())
                || !codeSent(r.state(), mobile, r.param("securityCode")))
            return false;
        c.setPayPassword(r.param("payPassword"));
        return true;
    }

    public static Object getOrderViewById(Request r) {
        return OrderEndpoints.view(r.state(), OrderEndpoints.order(r.state(), r.intParam("orderId")));
    }

    public static Object getBankCardsByCustomerId(Request r) {
        List<BankCard> cards = new ArrayList<BankCard>();
        for (BankCard card : r.state().bankCards)
            if (card.getCustomer().getCustomerId() == r.intParam("customerId")) cards.add(card);
        return cards;
    }

    /** ERROR for a wrong SMS code, FAIL for a card number already bound. */
    public static Object addBankCard(Request r) {
        State s = r.state();
        JsonObject json = r.json().getAsJsonObject();
        String code = json.get("cardCode").getAsString();
        if (!codeSent(s, r.param("mobile"), r.param("validateCode")))
            return Endpoints.result(ResultCode.ERROR, null);
        int id = 0;
        for (BankCard card : s.bankCards) {
            if (code.equals(card.getCardCode())) return Endpoints.result(ResultCode.FAIL, null);
            id = Math.max(id, card.getCardId());
        }
        json.addProperty("cardId", id + 1);
        json.add("customer", idOnly(json.getAsJsonObject("customer").get("customerId").getAsInt()));
        BankCard card = KukeServer.GSON.fromJson(json, BankCard.class);
        s.bankCards.add(card);
        return Endpoints.result(ResultCode.SUCCESS, card);
    }

    public static Object deleteBankCard(Request r) {
        for (BankCard card : r.state().bankCards)
            if (card.getCardId() == r.intParam("cardId")) {
                r.state().bankCards.remove(card);
                return Endpoints.result(ResultCode.SUCCESS, null);
            }
        return Endpoints.result(ResultCode.FAIL, null);
    }

    /** The customer's coupons, one entry per kind with how many are held. */
    public static Object getCouponsByCustomerId(Request r) {
        Map<Integer, JsonObject> byCoupon = new LinkedHashMap<Integer, JsonObject>();
        for (CouponCustomer cc : r.state().couponCustomers) {
            if (cc.getCustomer().getCustomerId() != r.intParam("customerId")) continue;
            JsonObject held = byCoupon.get(cc.getCoupon().getCouponId());
            if (held == null) {
                held = new JsonObject();
                held.add("coupon", KukeServer.GSON.toJsonTree(cc.getCoupon()));
                held.addProperty("count", 0);
                byCoupon.put(cc.getCoupon().getCouponId(), held);
            }
            held.addProperty("count", held.get("count").getAsInt() + 1);
        }
        JsonArray list = new JsonArray();
        for (JsonObject held : byCoupon.values()) list.add(held);
        return list;
    }

    public static Object pagedTradesByCustomerId(Request r) {
        TradeQuery q = r.body(TradeQuery.class);
        List<Trade> mine = new ArrayList<Trade>();
        for (Trade t : r.state().trades)
            if (t.getCustomer().getCustomerId() == q.getCustomerId()) mine.add(t);
        return page(r.state(), mine, q.getPage());
    }

    /** The trades on the wallet of the customer's company, by any of its members. */
    public static Object pagedCompanyTradesByCustomerId(Request r) {
        TradeQuery q = r.body(TradeQuery.class);
        State s = r.state();
        int companyId = s.customer(q.getCustomerId()).getCompanyId();
        List<Trade> company = new ArrayList<Trade>();
        for (Trade t : s.companyTrades)
            if (companyId > 0 && s.customer(t.getCustomer().getCustomerId()).getCompanyId() == companyId) company.add(t);
        return page(s, company, q.getPage());
    }

    /** Online recharge: the client reports the billing success, the balance is credited. */
    public static Object addRecharge(Request r) {
        JsonObject json = r.json().getAsJsonObject();
        Customer c = r.state().customer(json.getAsJsonObject("customer").get("customerId").getAsInt());
        float money = json.get("money").getAsFloat();
        if (c == null || money <= 0) return Endpoints.result(ResultCode.FAIL, null);
        c.setAccount(c.getAccount() + money);
        json.add("customer", idOnly(c.getCustomerId()));
        Trade t = trade(r.state().trades, c.getCustomerId(), TradeType.CUSTOMER_CRECHARGE, money);
        t.setRecharge(KukeServer.GSON.fromJson(json, com.obrira.kuke.entity.Recharge.class));
        return Endpoints.result(ResultCode.SUCCESS, t.getRecharge());
    }

    /** Withdrawal to one of the customer's cards: needs the pay password and the balance. */
    public static Object addDraw(Request r) {
        State s = r.state();
        JsonObject json = r.json().getAsJsonObject();
        Customer c = s.customer(json.getAsJsonObject("customer").get("customerId").getAsInt());
        float money = json.get("money").getAsFloat();
        boolean ownCard = false;
        for (BankCard card : s.bankCards)
            ownCard |= card.getCardId() == json.get("cardId").getAsInt() && card.getCustomer().getCustomerId() == c.getCustomerId();
        if (!ownCard || money <= 0 || money > c.getAccount() || c.getPayPassword() == null
                || !c.getPayPassword().equals(json.get("payPassword").getAsString()))
            return Endpoints.result(ResultCode.FAIL, null);
        c.setAccount(c.getAccount() - money);
        json.remove("payPassword");
        json.add("customer", idOnly(c.getCustomerId()));
        Trade t = trade(s.trades, c.getCustomerId(), TradeType.DRAW, money);
        t.setDraw(KukeServer.GSON.fromJson(json, com.obrira.kuke.entity.Draw.class));
        return Endpoints.result(ResultCode.SUCCESS, t.getDraw());
    }

    /**
     * Pays an unpaid order: from the customer's balance or the company wallet (pay password checked,
     * pwdError / accountError on failure), or after the client's Alipay / WeChat Pay success.
     */
    public static Object payOrder(Request r) {
        State s = r.state();
        OrderView order = OrderEndpoints.order(s, r.intParam("orderId"));
        if (order == null || order.getOrderState() != OrderState.TO_BE_PAID) return Endpoints.result(ResultCode.FAIL, null);
        Customer c = s.customer(order.getCustomerId());
        PayWay way = PayWay.valueOf(r.param("payWay"));
        List<Trade> trades = s.trades;
        if (way == PayWay.ACCOUNT || way == PayWay.COMPANYACCOUNT) {
            JsonObject failed = KukeServer.GSON.toJsonTree(OrderEndpoints.view(s, order)).getAsJsonObject();
            Float balance = way == PayWay.ACCOUNT ? (Float) c.getAccount() : s.companyAccounts.get(c.getCompanyId());
            if (c.getPayPassword() == null || !c.getPayPassword().equals(r.param("payPassword"))) {
                failed.addProperty("pwdError", true);
                return Endpoints.result(ResultCode.FAIL, failed);
            }
            if (balance == null || balance < order.getMoney()) {
                failed.addProperty("accountError", true);
                return Endpoints.result(ResultCode.FAIL, failed);
            }
            if (way == PayWay.ACCOUNT) {
                c.setAccount(balance - order.getMoney());
            } else {
                s.companyAccounts.put(c.getCompanyId(), balance - order.getMoney());
                trades = s.companyTrades;
            }
        }
        order.setOrderState(OrderState.TO_BE_HANDLE);
        Trade t = trade(trades, c.getCustomerId(), TradeType.ORDER_PAY, order.getMoney());
        t.setOrderView(OrderEndpoints.idOnly(order.getOrderId()));
        return Endpoints.result(ResultCode.SUCCESS, OrderEndpoints.view(s, order));
    }

    /** The merchant parameters AlipayUtils signs the order with. */
    public static synchronized Object getAlipayParams(Request r) throws NoSuchAlgorithmException {
        if (alipayKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            alipayKey = java.util.Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        }
        JsonObject params = KukeServer.GSON.toJsonTree(r.state().alipay).getAsJsonObject();
        params.addProperty("privateKey", alipayKey);
        params.addProperty("notifyUrl", System.getProperty("kuke.server.url", "http://127.0.0.1:8080/kuke") + "/alipayNotify");
        return params;
    }

    /** The card lookup: status 1 with bank and card kind by the longest known number prefix; 0 empty, 2 malformed, 3 unknown. */
    public static Object queryCard(Request r) {
        String code = r.param("cardCode") == null ? "" : r.param("cardCode").trim();
        JsonObject answer = new JsonObject();
        CardInfo found = null;
        for (int n = Math.min(code.length(), 10); n > 0 && found == null; n--)
            found = r.state().cardBins.get(code.substring(0, n));
        answer.addProperty("status", code.isEmpty() ? 0 : !code.matches("\\d{12,19}") ? 2 : found == null ? 3 : 1);
        if (found != null && code.matches("\\d{12,19}")) answer.add("data", KukeServer.GSON.toJsonTree(found));
        return answer;
    }

    private static JsonObject page(State s, List<Trade> trades, int page) {
        Collections.sort(trades, new Comparator<Trade>() {
            @Override
            public int compare(Trade a, Trade b) {
                return b.getTradeTime().compareTo(a.getTradeTime());
            }
        });
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(trades.size(), page * PAGE_SIZE); i++) {
            JsonObject t = KukeServer.GSON.toJsonTree(trades.get(i)).getAsJsonObject();
            if (trades.get(i).getOrderView() != null)
                t.add("orderView", KukeServer.GSON.toJsonTree(OrderEndpoints.view(s, OrderEndpoints.order(s, trades.get(i).getOrderView().getOrderId()))));
            content.add(t);
        }
        JsonObject result = new JsonObject();
        result.add("content", content);
        return result;
    }

    private static Trade trade(List<Trade> into, int customerId, TradeType type, float money) {
        int id = 0;
        for (Trade t : into) id = Math.max(id, t.getTradeId());
        Trade t = new Trade();
        t.setTradeId(id + 1);
        t.setCustomer(KukeServer.GSON.fromJson(idOnly(customerId), Customer.class));
        t.setTradeType(type);
        t.setMoney(money);
        t.setTradeTime(new Date());
        into.add(t);
        return t;
    }

    private static JsonObject idOnly(int customerId) {
        JsonObject json = new JsonObject();
        json.addProperty("customerId", customerId);
        return json;
    }

    /** Whether the code is the one last sent to the mobile (AccountEndpoints.getSecurityCode); a right code is used up. */
    private static boolean codeSent(State s, String mobile, String code) {
        if (mobile == null || code == null || !code.equals(s.smsCodes.get(mobile))) return false;
        s.smsCodes.remove(mobile);
        return true;
    }
}

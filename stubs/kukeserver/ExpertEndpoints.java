// Part of the stand-in REST server: the endpoints of experts, VIP experts, following, contacts and sharing.
package kukeserver;

import com.google.gson.JsonObject;
import com.obrira.kuke.entity.Attention;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.RuankoCourse;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.VipInfo;
import com.obrira.kuke.entity.meta.SkillStatus;
import com.obrira.kuke.vo.EvaluationQuery;
import com.obrira.kuke.vo.ResultCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpertEndpoints {
    private static final int PAGE_SIZE = 5;

    // ---- following ----

    /** The customers that customerId follows, each marked as followed. */
    public static Object getAttentionsByCustomerId(Request r) {
        List<Customer> list = new ArrayList<Customer>();
        for (Attention a : r.state().attentions)
            if (a.getCustomer().getCustomerId() == r.intParam("customerId")) {
                Customer c = r.state().publicCustomer(a.getAttentedCustomer().getCustomerId());
                c.setAttention(true);
                list.add(c);
            }
        return list;
    }

    /** SUCCESS when customerId follows expertId. */
    public static Object getAttentionStatus(Request r) {
        return Endpoints.result(attention(r.state(), r.intParam("customerId"), r.intParam("expertId")) != null
                ? ResultCode.SUCCESS : ResultCode.FAIL, null);
    }

    /** FAIL when already followed. */
    public static Object addAttention(Request r) {
        Attention a = r.body(Attention.class);
        State s = r.state();
        int customerId = a.getCustomer().getCustomerId(), expertId = a.getAttentedCustomer().getCustomerId();
        if (attention(s, customerId, expertId) != null || s.customer(expertId) == null)
            return Endpoints.result(ResultCode.FAIL, null);
        int id = 0;
        for (Attention old : s.attentions) id = Math.max(id, old.getAttentionId());
        a.setAttentionId(id + 1);
        a.setCustomer(new Customer(customerId));
        a.setAttentedCustomer(new Customer(expertId));
        a.setAttentionTime(new Date());
        s.attentions.add(a);
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    public static Object deleteAttention(Request r) {
        Attention a = attention(r.state(), r.intParam("customerId"), r.intParam("expertId"));
        return Endpoints.result(a != null && r.state().attentions.remove(a) ? ResultCode.SUCCESS : ResultCode.FAIL, null);
    }

    private static Attention attention(State s, int customerId, int expertId) {
        for (Attention a : s.attentions)
            if (a.getCustomer().getCustomerId() == customerId && a.getAttentedCustomer().getCustomerId() == expertId)
                return a;
        return null;
    }

    // ---- evaluations ----

    /** The expert's evaluated orders (of the score, when given), newest first, PAGE_SIZE a page, with the evaluating customer filled in. */
    public static Object pagedEvaluations(Request r) {
        EvaluationQuery q = r.body(EvaluationQuery.class);
        State s = r.state();
        List<OrderView> all = new ArrayList<OrderView>(s.orders);
        all.addAll(s.pastOrders);
        List<OrderView> found = new ArrayList<OrderView>();
        for (OrderView o : all)
            if (o.getExpertId() == q.getCustomerId() && o.getEatTime() != null
                    && (q.getScore() == null || q.getScore() == o.getScore()))
                found.add(o);
        Collections.sort(found, new Comparator<OrderView>() {
            @Override
            public int compare(OrderView a, OrderView b) {
                return b.getEatTime().compareTo(a.getEatTime());
            }
        });
        List<OrderView> page = new ArrayList<OrderView>();
        for (int i = (q.getPage() - 1) * PAGE_SIZE; i >= 0 && i < found.size() && page.size() < PAGE_SIZE; i++) {
            JsonObject json = KukeServer.GSON.toJsonTree(found.get(i)).getAsJsonObject();
            Customer c = s.customer(found.get(i).getCustomerId());
            if (!json.has("customerName")) json.addProperty("customerName", c.getNickName());
            json.add("customerSex", KukeServer.GSON.toJsonTree(c.getSex()));
            json.add("customerOnlineStatus", KukeServer.GSON.toJsonTree(c.getOnlineStatus()));
            json.addProperty("customerTag", c.getTag());
            page.add(KukeServer.GSON.fromJson(json, OrderView.class));
        }
        JsonObject result = new JsonObject();
        result.add("content", KukeServer.GSON.toJsonTree(page));
        return result;
    }

    // ---- VIP experts ----

    /** The VIP tags, most used first. */
    public static Object getVipHotTags(Request r) {
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (VipInfo v : r.state().vips)
            for (String tag : tags(v)) counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
        List<String> hot = new ArrayList<String>(counts.keySet());
        Collections.sort(hot, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        return hot;
    }

    public static Object getAllVip(Request r) {
        return vips(r, null);
    }

    public static Object getVipListByTag(Request r) {
        return vips(r, r.param("tag"));
    }

    /** Counts customerId's praise of the VIP expert once; FAIL when given before. */
    public static Object praiseExpert(Request r) {
        List<Integer> praised = r.state().praises.get(r.intParam("customerId"));
        if (praised == null) r.state().praises.put(r.intParam("customerId"), praised = new ArrayList<Integer>());
        VipInfo vip = vip(r.state(), r.intParam("expertId"));
        if (vip == null || praised.contains(vip.getVipExpertId())) return Endpoints.result(ResultCode.FAIL, null);
        praised.add(vip.getVipExpertId());
        vip.setPraiseNum(vip.getPraiseNum() + 1);
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** The VIPs (with the tag, when given) as customerId sees them: praised or not, image paths made addresses. */
    private static List<VipInfo> vips(Request r, String tag) {
        List<Integer> praised = r.state().praises.get(r.intParam("customerId"));
        String base = System.getProperty("kuke.server.url", "http://127.0.0.1:8080/kuke") + "/";
        List<VipInfo> list = new ArrayList<VipInfo>();
        for (VipInfo v : r.state().vips)
            if (tag == null || tags(v).contains(tag)) {
                VipInfo copy = KukeServer.GSON.fromJson(KukeServer.GSON.toJson(v), VipInfo.class);
                copy.setPraised(praised != null && praised.contains(v.getVipExpertId()));
                copy.setVipSummaryImage(base + v.getVipSummaryImage());
                copy.setVipIntroductionImage(base + v.getVipIntroductionImage());
                list.add(copy);
            }
        return list;
    }

    private static List<String> tags(VipInfo v) {
        List<String> tags = new ArrayList<String>();
        for (String t : v.getVipTags().split(";")) tags.add(t.trim());
        return tags;
    }

    private static VipInfo vip(State s, int expertId) {
        for (VipInfo v : s.vips)
            if (v.getVipExpertId() == expertId) return v;
        return null;
    }

    // ---- courses ----

    /** The courses labelled with a technology of the expert's enabled skills. */
    public static Object getExpertCourses(Request r) {
        List<String> techs = new ArrayList<String>();
        for (Skill k : r.state().skills)
            if (k.getCustomer().getCustomerId() == r.intParam("customerId") && k.getSkillStatus() != SkillStatus.DISABLE)
                techs.add(k.getTechnology().getTechName());
        List<RuankoCourse> found = new ArrayList<RuankoCourse>();
        for (RuankoCourse c : r.state().courses)
            if (!Collections.disjoint(techs, Arrays.asList(c.getCourseLable().split(",")))) found.add(c);
        return found;
    }

    // ---- contacts ----

    /** Customers whose user name, nickname or mobile contains the search word. */
    public static Object getCustomerWillBeAddedFriend(Request r) {
        String word = r.param("searchWord");
        List<Customer> found = new ArrayList<Customer>();
        for (Customer c : r.state().customers)
            if (c.getCustomerName().contains(word) || (c.getNickName() != null && c.getNickName().contains(word))
                    || (c.getMobile() != null && c.getMobile().contains(word)))
                found.add(r.state().publicCustomer(c.getCustomerId()));
        return found;
    }
}

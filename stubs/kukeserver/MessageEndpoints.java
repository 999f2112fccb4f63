// Part of the stand-in REST server: the endpoints of chat, system messages and promotions.
package kukeserver;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.obrira.kuke.ChatHelper;
import com.obrira.kuke.chat.MessageManager;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.entity.meta.PromotionStatus;
import com.obrira.kuke.vo.ResultCode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

public class MessageEndpoints {

    /** One COE coupon take: who, which promotion, when (epoch millis), how many coupons. */
    static class CoeTake {
        int customerId;
        int promotionId;
        long time;
        int coupons;
    }

    /** The server's system message to a customer: a chat message from the system account (ChatHelper keeps it). */
    public static void sendSystemMessage(int customerId, String title, String content, String linkType, String linkUrl, String linkData) {
        EMMessage message = EMMessage.createTxtSendMessage(content, String.valueOf(customerId));
        message.setAttribute(ChatHelper.MESSAGE_TITLE, title);
        message.setAttribute(MessageManager.MESSAGE_TYPE, linkType);
        message.setAttribute(MessageManager.MESSAGE_URL, linkUrl);
        message.setAttribute(MessageManager.MESSAGE_DATA, linkData);
        EMChatManager.getInstance().sendFrom(ChatHelper.SYSTEM_USER, message);
    }

    /** Every promotion, its page and picture made ready on this server. */
    public static Object getPromotions(Request r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Promotion p : r.state().promotions) list.add(view(r, p));
        return list;
    }

    public static Object findPromotionById(Request r) {
        Promotion p = promotion(r.state(), r.intParam("promotionId"));
        return p == null ? null : view(r, p);
    }

    /** SUCCESS with the number of coupons given; FAIL when today's takes are used up; ERROR when the promotion gives none. */
    public static Object getCoeCoupon(Request r) {
        State s = r.state();
        int customerId = r.intParam("customerId"), promotionId = r.intParam("promotionId");
        Integer coupons = coeCoupons(s, promotionId);
        if (coupons == null) return Endpoints.result(ResultCode.ERROR, null);
        if (!allowed(s, customerId, promotionId)) return Endpoints.result(ResultCode.FAIL, null);
        CoeTake take = new CoeTake();
        take.customerId = customerId;
        take.promotionId = promotionId;
        take.time = System.currentTimeMillis();
        take.coupons = coupons;
        s.coeTakes.add(take);
        return Endpoints.result(ResultCode.SUCCESS, coupons);
    }

    public static Object isCoeCouponAllowedReceive(Request r) {
        int promotionId = r.intParam("promotionId");
        return coeCoupons(r.state(), promotionId) != null && allowed(r.state(), r.intParam("customerId"), promotionId);
    }

    /** The customer shared the COE promotion to WeChat: from now on two takes a day. */
    public static Object coeJoinWeixinAttention(Request r) {
        int promotionId = r.intParam("promotionId");
        if (coeCoupons(r.state(), promotionId) == null) return Endpoints.result(ResultCode.FAIL, null);
        String key = r.intParam("customerId") + "/" + promotionId;
        if (!r.state().coeShares.contains(key)) r.state().coeShares.add(key);
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** Experts tagged "coe" other than the asking customer, each with their enabled skills. */
    public static Object getCoeExperts(Request r) {
        State s = r.state();
        List<Customer> experts = new ArrayList<Customer>();
        for (Customer c : s.customers) {
            if (!c.isExpert() || !"coe".equals(c.getTag()) || c.getCustomerId() == r.intParam("customerId")) continue;
            experts.add(s.expertWithSkills(c.getCustomerId()));
        }
        return experts;
    }

    private static Promotion promotion(State s, int promotionId) {
        for (Promotion p : s.promotions)
            if (p.getPromotionId() == promotionId) return p;
        return null;
    }

    /** Coupons per take of a running COE promotion, else null. */
    private static Integer coeCoupons(State s, int promotionId) {
        Promotion p = promotion(s, promotionId);
        return p != null && p.getStatus() == PromotionStatus.Working ? s.coeCoupons.get(promotionId) : null;
    }

    /** One take a day, two after sharing the promotion to WeChat. */
    private static boolean allowed(State s, int customerId, int promotionId) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        String today = day.format(new Date());
        int taken = 0;
        for (CoeTake t : s.coeTakes)
            if (t.customerId == customerId && t.promotionId == promotionId && day.format(new Date(t.time)).equals(today)) taken++;
        return taken < (s.coeShares.contains(customerId + "/" + promotionId) ? 2 : 1);
    }

    /** The promotion as the app gets it: page and picture addresses on this server, which serves them from now on. */
    private static JsonObject view(Request r, Promotion p) {
        String site = System.getProperty("kuke.server.url", "http://127.0.0.1:8080/kuke") + "/";
        r.store(p.getPromotionUrl(), page(r.state(), p).getBytes(StandardCharsets.UTF_8));
        r.store(p.getImageUrl(), picture(p));
        JsonObject json = KukeServer.GSON.toJsonTree(p).getAsJsonObject();
        json.addProperty("promotionUrl", site + p.getPromotionUrl());
        json.addProperty("imageUrl", site + p.getImageUrl());
        return json;
    }

    /** The promotion page: its buttons call the app through the "kuke" bridge; updateHtml is the app's call back. */
    private static String page(State s, Promotion p) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(p.getTitle())
                .append("</title><script>function call(m){return kuke.startFunction(m,'','');}\n"
                        + "function updateHtml(m,a,b){if(m=='showJoinActivity')document.getElementById('join').style.display=(a=='true'?'':'none');}\n"
                        + "</script></head><body><h1>").append(p.getTitle()).append("</h1><p>").append(p.getDescription()).append("</p>\n");
        if (s.coeCoupons.containsKey(p.getPromotionId()))
            b.append(button("join", "doCoeActivity", "领取优惠券")).append(button("experts", "findCoeExpert", "找实训专家"))
                    .append(button("share", "shareKuke", "分享给好友，每天多领一次"));
        return b.append(button("demand", "createDemand", "发布需求")).append("</body></html>").toString();
    }

    private static String button(String id, String command, String text) {
        return "<button id=\"" + id + "\" onclick=\"call('" + command + "')\">" + text + "</button>\n";
    }

    /** A plain banner picture, coloured by the promotion's status. */
    private static byte[] picture(Promotion p) {
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(p.getStatus() == PromotionStatus.Working ? new Color(0xF57C00) : new Color(0x78909C));
        g.fillRect(0, 0, 320, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
}

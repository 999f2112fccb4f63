// Part of the stand-in REST server: its in-memory state, read from kukeserver/data.json.
// The data file is the Gson form of this class, so its lists hold the app's own JSON shapes.
package kukeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.ServiceType;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.TechCategory;
import com.obrira.kuke.entity.Technology;
import com.obrira.kuke.entity.meta.SkillStatus;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class State {
    List<Customer> customers = new ArrayList<Customer>();
    List<ServiceType> serviceTypes = new ArrayList<ServiceType>();
    /** Categories with their technologies. */
    List<TechCategory> techCategories = new ArrayList<TechCategory>();
    /** Experts' skills; "customer" holds only the expert's id. */
    List<Skill> skills = new ArrayList<Skill>();
    // -- account --
    /** Third-party sign-ins ("WEIXIN:<openId>", "QQ:...", "WEIBO:...") bound to customer ids. */
    java.util.Map<String, Integer> thirdLogins = new java.util.HashMap<String, Integer>();
    /** The WeChat sign-in stand-in: its users (openid, nickname, headimgurl), the codes and tokens it gave, to openids,
     * and the token each code gave. */
    List<JsonObject> wxUsers = new ArrayList<JsonObject>();
    java.util.Map<String, String> wxCodes = new java.util.HashMap<String, String>();
    java.util.Map<String, String> wxTokens = new java.util.HashMap<String, String>();
    java.util.Map<String, String> wxCodeTokens = new java.util.HashMap<String, String>();
    /** The SMS gateway stand-in: the last code sent to each mobile. */
    java.util.Map<String, String> smsCodes = new java.util.HashMap<String, String>();
    /** Expert authentication applications (customerId, kind, filePath and the kind's fields). */
    List<JsonObject> authApplications = new ArrayList<JsonObject>();
    List<com.obrira.kuke.entity.Feedback> feedbacks = new ArrayList<com.obrira.kuke.entity.Feedback>();
    /** The newest app release (versionCode, versionName, apkName), served under apk/. */
    JsonObject release;
    // -- map --
    /** The course provider's courses with their chapters (chapterUrl: path of the chapter page on this server). */
    List<com.obrira.kuke.entity.RuankoCourse> courses = new ArrayList<com.obrira.kuke.entity.RuankoCourse>();
    /** Where each customer last logged in ("province city"), by customer id. */
    java.util.Map<Integer, String> loginAreas = new java.util.HashMap<Integer, String>();
    // -- experts --
    /** Who follows whom; customer and attentedCustomer hold only ids. */
    List<com.obrira.kuke.entity.Attention> attentions = new ArrayList<com.obrira.kuke.entity.Attention>();
    /** VIP experts (vipExpertId: their customer id); the image fields are paths on this server. */
    List<com.obrira.kuke.entity.VipInfo> vips = new ArrayList<com.obrira.kuke.entity.VipInfo>();
    /** Praises given: customer id -> the VIP experts they praised. */
    java.util.Map<Integer, List<Integer>> praises = new java.util.HashMap<Integer, List<Integer>>();
    /** Earlier finished and evaluated orders, kept apart from the order areas' list; customer and expert by id. */
    List<OrderView> pastOrders = new ArrayList<OrderView>();
    // -- demands --
    /** Demands; "customer" holds only the poster's id. */
    List<com.obrira.kuke.entity.Demand> demands = new ArrayList<com.obrira.kuke.entity.Demand>();
    /** Bids; "demand" and "expert" hold only their ids. */
    List<com.obrira.kuke.entity.DemandExpert> demandExperts = new ArrayList<com.obrira.kuke.entity.DemandExpert>();
    // -- orders --
    /** Every order bill, as the app's OrderView; customer and expert hold only their ids. Shared by the order, service and wallet areas. */
    List<OrderView> orders = new ArrayList<OrderView>();
    /** Cancellations; "orderView" holds only the orderId. */
    List<com.obrira.kuke.entity.CancelledOrder> cancelledOrders = new ArrayList<com.obrira.kuke.entity.CancelledOrder>();
    /** Appeals and the statements on them, oldest first; "orderBill" holds only the orderId. */
    List<com.obrira.kuke.entity.Appeal> appeals = new ArrayList<com.obrira.kuke.entity.Appeal>();
    /** Running service timers: order id -> when the running stretch began (epoch ms); see OrderEndpoints.timer. */
    java.util.Map<Integer, Long> timerSince = new java.util.HashMap<Integer, Long>();
    // -- service --
    /** Course chapters bound to skills (setSkillcourse): skillId and the chapter's chapterRuankoId. */
    List<com.obrira.kuke.entity.SkillChapter> skillChapters = new ArrayList<com.obrira.kuke.entity.SkillChapter>();
    // -- wallet --
    /** Bound bank cards; "customer" holds only the owner's id. */
    List<com.obrira.kuke.entity.BankCard> bankCards = new ArrayList<com.obrira.kuke.entity.BankCard>();
    /** Coupons held, one entry per coupon; "customer" holds only the holder's id. */
    List<com.obrira.kuke.entity.CouponCustomer> couponCustomers = new ArrayList<com.obrira.kuke.entity.CouponCustomer>();
    /** Company wallet balances by companyId (Customer.companyId). */
    java.util.Map<Integer, Float> companyAccounts = new java.util.HashMap<Integer, Float>();
    /** Trades on customers' balances and on company wallets; "customer" holds only its id, "orderView" only the orderId. */
    List<com.obrira.kuke.entity.Trade> trades = new ArrayList<com.obrira.kuke.entity.Trade>();
    List<com.obrira.kuke.entity.Trade> companyTrades = new ArrayList<com.obrira.kuke.entity.Trade>();
    /** The card-lookup replacement's table: card number prefix (BIN) to bank and card kind. */
    java.util.Map<String, com.obrira.kuke.vo.CardInfo> cardBins = new java.util.HashMap<String, com.obrira.kuke.vo.CardInfo>();
    /** The Alipay merchant (partner, seller); the signing key is made by WalletEndpoints at server start. */
    com.obrira.kuke.vo.AlipayParams alipay;
    // -- messages --
    /** Promotions; promotionUrl and imageUrl are paths of their page and picture on this server. */
    List<com.obrira.kuke.entity.Promotion> promotions = new ArrayList<com.obrira.kuke.entity.Promotion>();
    /** COE coupons handed out per take, by promotion id (only these promotions give coupons). */
    java.util.Map<Integer, Integer> coeCoupons = new java.util.HashMap<Integer, Integer>();
    /** COE coupon takes, and COE promotions shared to WeChat as "customerId/promotionId" (2 takes a day instead of 1). */
    List<MessageEndpoints.CoeTake> coeTakes = new ArrayList<MessageEndpoints.CoeTake>();
    List<String> coeShares = new ArrayList<String>();

    static State load() {
        try {
            return KukeServer.GSON.fromJson(
                    new InputStreamReader(State.class.getResourceAsStream("data.json"), "UTF-8"), State.class);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public Customer customer(int customerId) {
        for (Customer c : customers)
            if (c.getCustomerId() == customerId) return c;
        return null;
    }

    public Customer customerByName(String customerName) {
        for (Customer c : customers)
            if (customerName != null && customerName.equals(c.getCustomerName())) return c;
        return null;
    }

    /** Another user as the app may see them: a copy without passwords and skills. */
    public Customer publicCustomer(int customerId) {
        Customer c = customer(customerId);
        if (c == null) return null;
        JsonObject json = KukeServer.GSON.toJsonTree(c).getAsJsonObject();
        json.remove("password");
        json.remove("payPassword");
        json.remove("skills");
        return KukeServer.GSON.fromJson(json, Customer.class);
    }

    /** An expert as the app may see them: publicCustomer with their enabled skills. */
    public Customer expertWithSkills(int customerId) {
        JsonObject json = KukeServer.GSON.toJsonTree(publicCustomer(customerId)).getAsJsonObject();
        JsonArray enabled = new JsonArray();
        for (Skill k : skills)
            if (k.getCustomer().getCustomerId() == customerId && k.getSkillStatus() != SkillStatus.DISABLE)
                enabled.add(KukeServer.GSON.toJsonTree(k));
        json.add("skills", enabled);
        return KukeServer.GSON.fromJson(json, Customer.class);
    }

    /** Files the data file names (skills' files, VIP pictures) as this server holds them: small placeholders, by path. */
    java.util.Map<String, byte[]> namedFiles() {
        java.util.Map<String, byte[]> files = new java.util.HashMap<String, byte[]>();
        for (Skill k : skills)
            if (k.getFileInfos() != null)
                for (com.obrira.kuke.vo.FileInfo f : k.getFileInfos()) files.put(f.getFilePath(), placeholder(f.getFilePath()));
        for (com.obrira.kuke.entity.VipInfo v : vips) {
            files.put(v.getVipSummaryImage(), placeholder(v.getVipSummaryImage()));
            files.put(v.getVipIntroductionImage(), placeholder(v.getVipIntroductionImage()));
        }
        return files;
    }

    /** A small black picture for a .jpg, else a line of text. */
    private static byte[] placeholder(String path) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            if (!path.endsWith(".jpg")) return ("placeholder " + path).getBytes("UTF-8");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    public Technology technology(int techId) {
        for (TechCategory category : techCategories)
            for (Technology t : category.getTechnologies())
                if (t.getTechId() == techId) return t;
        return null;
    }

    public ServiceType serviceType(int serviceId) {
        for (ServiceType s : serviceTypes)
            if (s.getServiceId() == serviceId) return s;
        return null;
    }

    /** A skill as the app sees it: the expert filled in. */
    public Skill skillView(Skill s) {
        Skill copy = KukeServer.GSON.fromJson(KukeServer.GSON.toJson(s), Skill.class);
        copy.setCustomer(publicCustomer(s.getCustomer().getCustomerId()));
        return copy;
    }
}

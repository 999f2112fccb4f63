// Part of the stand-in REST server: the endpoints of account, profile, settings and feedback; also the
// stand-ins for the WeChat sign-in service (wx*) and the SMS gateway (getSecurityCode keeps each code in
// State.smsCodes, read through KukeServer.smsCode).
package kukeserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Feedback;
import com.obrira.kuke.entity.meta.Authen;
import com.obrira.kuke.entity.meta.Sex;
import com.obrira.kuke.vo.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AccountEndpoints {
    private static final Random RANDOM = new Random();

    // ---- third-party sign-in ----

    /** The customer bound to this sign-in, or null. */
    public static Object getThirdCustomer(Request r) {
        Integer id = r.state().thirdLogins.get(r.param("loginMethod") + ":" + r.param("openId"));
        return id == null ? null : r.state().publicCustomer(id);
    }

    /** Logs in the customer bound to the sign-in (appName, code = open id), making a new customer when none is. */
    public static Object appThreadLogin(Request r) {
        State s = r.state();
        String key = r.param("appName") + ":" + r.param("code");
        if (isBlank(r.param("appName")) || isBlank(r.param("code"))) return Endpoints.result(ResultCode.FAIL, null);
        Integer id = s.thirdLogins.get(key);
        if (id == null) {
            id = 0;
            for (Customer c : s.customers) id = Math.max(id, c.getCustomerId());
            id++;
            JsonObject json = new JsonObject();
            json.addProperty("customerId", id);
            json.addProperty("customerName", r.param("appName").toLowerCase() + "_" + id);
            json.addProperty("password", String.valueOf(100000 + RANDOM.nextInt(900000)));
            json.addProperty("nickName", r.param("nickName"));
            json.addProperty("sex", Sex.UNKNOWN.name());
            json.addProperty("onlineStatus", "ONLINE");
            json.addProperty("authIdNum", Authen.UN_AUTH.name());
            json.addProperty("cancelOrderMaxMinute", 30);
            s.customers.add(KukeServer.GSON.fromJson(json, Customer.class));
            s.thirdLogins.put(key, id);
        }
        r.startSession(id);
        return Endpoints.result(ResultCode.SUCCESS, s.customer(id));
    }

    public static Object boundThirdCustomer(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        if (c == null || isBlank(r.param("loginID"))) return Endpoints.result(ResultCode.FAIL, null);
        r.state().thirdLogins.put(r.param("appMethod") + ":" + r.param("loginID"), c.getCustomerId());
        return Endpoints.result(ResultCode.SUCCESS, c);
    }

    /** WeChat sign-in service: the WeChat app asks a code for its signed-in user (openid) consenting to the app. */
    public static Object wxAuthorize(Request r) {
        if (wxUser(r.state(), r.param("openid")) == null) return wxError(40003, "invalid openid");
        String code = UUID.randomUUID().toString().replace("-", "");
        r.state().wxCodes.put(code, r.param("openid"));
        return answer("code", code);
    }

    /**
     * WeChat sign-in service: a code for an access token. A code gives one token: asked again, it answers that same
     * token, since the app's HttpClient sends a POST again when its answer was lost (NoHttpResponseException).
     */
    public static Object wxAccessToken(Request r) {
        // A code stays usable for as long as this server runs. WeChat's own codes lapse after five
        // minutes if they are not exchanged.
        String openId = r.state().wxCodes.get(r.param("code"));
        if (openId == null) return wxError(40029, "invalid code");
        String token = r.state().wxCodeTokens.get(r.param("code"));
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            r.state().wxCodeTokens.put(r.param("code"), token);
            r.state().wxTokens.put(token, openId);
        }
        // WeChat's access-token answer also carries refresh_token and scope. This one gives only
        // access_token, openid and expires_in.
        Map<String, Object> answer = answer("access_token", token);
        answer.put("openid", openId);
        answer.put("expires_in", 7200);
        return answer;
    }

    /** WeChat sign-in service: the user of an access token. */
    public static Object wxUserInfo(Request r) {
        // A token is accepted here however old it is, even though wxAccessToken reports expires_in
        // as 7200. WeChat refuses a token once those seconds have passed.
        String openId = r.state().wxTokens.get(r.param("access_token"));
        if (openId == null || !openId.equals(r.param("openid"))) return wxError(40001, "invalid credential");
        return wxUser(r.state(), openId);
    }

    private static JsonObject wxUser(State s, String openId) {
        for (JsonObject u : s.wxUsers)
            if (u.get("openid").getAsString().equals(openId)) return u;
        return null;
    }

    private static Map<String, Object> wxError(int code, String message) {
        Map<String, Object> answer = answer("errcode", code);
        answer.put("errmsg", message);
        return answer;
    }

    // ---- mobile and SMS codes ----

    /** Sends (here: keeps) a new 6-digit code for the mobile. */
    public static Object getSecurityCode(Request r) {
        if (isBlank(r.param("mobile"))) return Endpoints.result(ResultCode.FAIL, null);
        r.state().smsCodes.put(r.param("mobile"), String.valueOf(100000 + RANDOM.nextInt(900000)));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** The id of the customer with this mobile, 0 when none. */
    public static Object findCustomerByMobile(Request r) {
        Customer c = byMobile(r.state(), r.param("mobile"));
        return c == null ? 0 : c.getCustomerId();
    }

    /** ERROR for a wrong code, FAIL when another customer has the mobile. */
    public static Object updateCustomerMobile(Request r) {
        State s = r.state();
        String mobile = r.param("mobile");
        Customer c = s.customer(r.intParam("customerId"));
        String code = s.smsCodes.get(mobile);
        if (code == null || !code.equals(r.param("validateCode"))) return Endpoints.result(ResultCode.ERROR, null);
        Customer owner = byMobile(s, mobile);
        if (c == null || owner != null && owner != c) return Endpoints.result(ResultCode.FAIL, null);
        s.smsCodes.remove(mobile);
        c.setMobile(mobile);
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    private static Customer byMobile(State s, String mobile) {
        for (Customer c : s.customers)
            if (mobile != null && mobile.equals(c.getMobile())) return c;
        return null;
    }

    // ---- password ----

    public static Object updatePwd(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        if (c == null || !r.param("oldPwd").equals(c.getPassword())) return false;
        c.setPassword(r.param("newPwd"));
        return true;
    }

    public static Object checkLoginPassword(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        return c != null && r.param("password").equals(c.getPassword());
    }

    // ---- profile ----

    /** Keeps the uploaded face at face/<customerId>.jpg. */
    public static Object changeCustomerFace(Request r) {
        Request.Upload file = r.files.get("file");
        if (r.state().customer(r.intParam("customerId")) == null || file == null) return Endpoints.result(ResultCode.FAIL, null);
        r.store("face/" + r.intParam("customerId") + ".jpg", file.bytes);
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** The face image bytes (sent as image/jpeg), null when none was uploaded. */
    public static Object getCustomerFace(Request r) {
        return r.stored("face/" + r.intParam("customerId") + ".jpg");
    }

    /** False when another customer has the nickname. */
    public static Object updateNickName(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        for (Customer other : r.state().customers)
            if (other != c && r.param("nickName").equals(other.getNickName())) return false;
        if (c == null) return false;
        c.setNickName(r.param("nickName"));
        return true;
    }

    public static Object updateRealName(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        if (c != null) c.setRealName(r.param("realName"));
        return c != null;
    }

    public static Object updateSex(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        if (c != null) c.setSex(Sex.valueOf(r.param("sex")));
        return c != null;
    }

    /** birthday as yyyy-MM-dd. */
    public static Object updateBirthday(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        if (c != null) c.setBirthday(KukeServer.GSON.fromJson(new JsonPrimitive(r.param("birthday")), Date.class));
        return c != null;
    }

    public static Object updateAddress(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        if (c != null) c.setAddress(r.param("address"));
        return c != null;
    }

    public static Object updateSignature(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        if (c != null) c.setSignature(r.param("signature"));
        return c != null;
    }

    public static Object updateWorkYear(Request r) {
        Customer c = r.state().customer(r.intParam("customerId"));
        if (c != null) c.setWorkYear(r.intParam("workYear"));
        return c != null;
    }

    // ---- expert authentication ----

    /** The ID application: real name, card and photo kept for review; the customer's ID auth becomes AUTHING. */
    public static Object authExpertIdNum(Request r) {
        JsonObject application = application(r, "idNum");
        if (application == null) return Endpoints.result(ResultCode.FAIL, null);
        application.addProperty("cardType", r.param("cardType"));
        application.addProperty("realName", r.param("realName"));
        application.addProperty("idNum", r.param("idNum"));
        State s = r.state();
        Customer c = s.customer(r.intParam("customerId"));
        JsonObject json = KukeServer.GSON.toJsonTree(c).getAsJsonObject();
        json.addProperty("authIdNum", Authen.AUTHING.name());
        json.addProperty("realName", r.param("realName"));
        s.customers.set(s.customers.indexOf(c), KukeServer.GSON.fromJson(json, Customer.class));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    public static Object authExpertEducation(Request r) {
        JsonObject application = application(r, "education");
        if (application == null) return Endpoints.result(ResultCode.FAIL, null);
        application.addProperty("education", r.param("education"));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    public static Object authExpertProfessional(Request r) {
        JsonObject application = application(r, "professional");
        if (application == null) return Endpoints.result(ResultCode.FAIL, null);
        application.addProperty("workYears", r.intParam("workYears"));
        application.addProperty("professional", r.param("professional"));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** A new application of the kind with its photo kept at auth/<customerId>/<kind>.jpg; null without customer or photo. */
    private static JsonObject application(Request r, String kind) {
        Request.Upload file = r.files.get("file");
        if (r.state().customer(r.intParam("customerId")) == null || file == null) return null;
        String path = "auth/" + r.intParam("customerId") + "/" + kind + ".jpg";
        r.store(path, file.bytes);
        JsonObject application = new JsonObject();
        application.addProperty("customerId", r.intParam("customerId"));
        application.addProperty("kind", kind);
        application.addProperty("filePath", path);
        r.state().authApplications.add(application);
        return application;
    }

    // ---- feedback ----

    public static Object addFeedback(Request r) {
        State s = r.state();
        Feedback f = r.body(Feedback.class);
        if (f.getCustomer() == null || s.customer(f.getCustomer().getCustomerId()) == null || isBlank(f.getFeedContent()))
            return Endpoints.result(ResultCode.FAIL, null);
        f.setFeedId(s.feedbacks.size() + 1);
        f.setFeedTime(new Date());
        f.setCustomer(new Customer(f.getCustomer().getCustomerId()));
        s.feedbacks.add(f);
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    // ---- version update ----

    /** The files of the release in State.release, served under apk/: version.json and the package (a zip holding version.json). */
    static Map<String, byte[]> releaseFiles(State s) {
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        if (s.release == null) return files;
        try {
            byte[] version = s.release.toString().getBytes("UTF-8");
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(apk);
            zip.putNextEntry(new ZipEntry("assets/version.json"));
            zip.write(version);
            zip.close();
            files.put("apk/version.json", version);
            files.put("apk/" + s.release.get("apkName").getAsString(), apk.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return files;
    }

    private static Map<String, Object> answer(String name, Object value) {
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put(name, value);
        return answer;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}

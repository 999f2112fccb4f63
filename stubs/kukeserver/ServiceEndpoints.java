// Part of the stand-in REST server: the endpoints of orders, expert side, and skills.
package kukeserver;

import com.google.gson.JsonObject;
import com.obrira.kuke.chat.MessageManager;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.RuankoChapter;
import com.obrira.kuke.entity.RuankoCourse;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.SkillChapter;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.entity.meta.ServiceTimeType;
import com.obrira.kuke.entity.meta.SkillStatus;
import com.obrira.kuke.vo.FileInfo;
import com.obrira.kuke.vo.OrderQuery;
import com.obrira.kuke.vo.ResultCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ServiceEndpoints {

    // ---- orders, expert side (state machine and helpers in OrderEndpoints) ----

    /** The expert's orders (of one state if given), newest first, ten a page. */
    public static Object pagedExpertOrderBills(Request r) {
        return OrderEndpoints.orderPage(r.state(), r.body(OrderQuery.class), true);
    }

    /** The expert pauses the running timer; the customer is told. */
    public static Object stopOrderTimer(Request r) {
        OrderView o = expertOrder(r, OrderState.UNDER_WAY);
        if (o == null || o.getServiceTimeType() != ServiceTimeType.START_SERVICE_TIME) return Endpoints.result(ResultCode.FAIL, null);
        OrderEndpoints.timer(r.state(), o, ServiceTimeType.PAUSE_SERVICE_TIME);
        MessageEndpoints.sendSystemMessage(o.getCustomerId(), "服务计时暂停", "专家已暂停服务计时（订单 " + o.getBillCode() + "）",
                MessageManager.TYPE_INTENT, MessageManager.LINK_ORDER, String.valueOf(o.getOrderId()));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** The expert asks to resume a paused timer: the customer is told and resumes it (startOrderTimer). */
    public static Object applyStartOrderTimer(Request r) {
        OrderView o = expertOrder(r, OrderState.UNDER_WAY);
        if (o == null || o.getServiceTimeType() != ServiceTimeType.PAUSE_SERVICE_TIME) return Endpoints.result(ResultCode.FAIL, null);
        MessageEndpoints.sendSystemMessage(o.getCustomerId(), "开始计时申请", "专家申请继续服务计时（订单 " + o.getBillCode()
                + "），请在计时页面点击开始计时", MessageManager.TYPE_INTENT, MessageManager.LINK_ORDER, String.valueOf(o.getOrderId()));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** Ends the service: the timer stops, the hours timed (rounded up) are the default, the report is due. */
    public static Object endServiceOrder(Request r) {
        State s = r.state();
        OrderView o = OrderEndpoints.order(s, r.intParam("orderId"), OrderState.UNDER_WAY);
        if (o == null || r.me() == null || r.me().getCustomerId() != o.getExpertId()) return OrderEndpoints.answer(s, null);
        OrderEndpoints.timer(s, o, ServiceTimeType.FINISH_SERVICE_TIME);
        OrderEndpoints.set(o, "endServiceTime", new Date());
        OrderEndpoints.set(o, "actualHours", o.calcHours());
        o.setOrderState(OrderState.EXPERT_WRITE_REPORT);
        return OrderEndpoints.answer(s, o);
    }

    /** The expert settles the hours (actualMinute, rounded up to hours) and reports; without a report it stays due. */
    public static Object finishOrder(Request r) {
        OrderView o = OrderEndpoints.order(r.state(), r.intParam("orderId"), OrderState.EXPERT_WRITE_REPORT);
        if (o == null || r.intParam("actualMinute") < 0) return Endpoints.result(ResultCode.FAIL, null);
        OrderEndpoints.set(o, "actualHours", (r.intParam("actualMinute") + 59) / 60);
        report(o, r.param("report"));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** The report written later, for an order whose report is still blank. */
    public static Object serviceReport(Request r) {
        OrderView o = OrderEndpoints.order(r.state(), r.intParam("orderId"), OrderState.EXPERT_WRITE_REPORT, OrderState.TO_BE_CONFIRM);
        if (o == null || o.getReport() != null || r.param("report") == null || r.param("report").trim().isEmpty())
            return Endpoints.result(ResultCode.FAIL, null);
        report(o, r.param("report"));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** Keeps the file at upload/report/<orderId>/<name> among the report's files. */
    public static Object uploadServiceReportFile(Request r) {
        OrderView o = OrderEndpoints.order(r.state(), r.intParam("orderId"), OrderState.EXPERT_WRITE_REPORT, OrderState.TO_BE_CONFIRM);
        Request.Upload file = r.files.get("file");
        if (o == null || file == null) return Endpoints.result(ResultCode.FAIL, null);
        if (o.getFileInfos() == null) OrderEndpoints.set(o, "fileInfos", new ArrayList<FileInfo>());
        o.getFileInfos().add(store(r, "upload/report/" + o.getOrderId() + "/", file));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** A non-blank report makes the order wait for the customer's confirmation. */
    private static void report(OrderView o, String report) {
        if (report == null || report.trim().isEmpty()) return;
        OrderEndpoints.set(o, "report", report);
        o.setOrderState(OrderState.TO_BE_CONFIRM);
    }

    /** The order (in the state) of the expertId parameter, or null. */
    private static OrderView expertOrder(Request r, OrderState state) {
        OrderView o = OrderEndpoints.order(r.state(), r.intParam("orderId"), state);
        return o != null && o.getExpertId() == r.intParam("expertId") ? o : null;
    }

    // ---- skills ----

    /** A new skill of the expert the body names (enabled unless it says otherwise); none while one of his with its service and technology is enabled. */
    public static Object addSkill(Request r) {
        Skill body = r.body(Skill.class);
        State s = r.state();
        if (body.getCustomer() == null || s.customer(body.getCustomer().getCustomerId()) == null)
            return Endpoints.result(ResultCode.FAIL, null);
        for (Skill k : s.skills)
            if (k.getCustomer().getCustomerId() == body.getCustomer().getCustomerId() && k.getSkillStatus() != SkillStatus.DISABLE
                    && k.getServiceType().getServiceId() == body.getServiceType().getServiceId() && k.getTechnology().getTechId() == body.getTechnology().getTechId())
                return Endpoints.result(ResultCode.FAIL, null);
        int id = 0;
        for (Skill k : s.skills) id = Math.max(id, k.getSkillId());
        body.setSkillId(id + 1);
        body.setCustomer(new Customer(body.getCustomer().getCustomerId()));
        if (body.getSkillStatus() == null) body.setSkillStatus(SkillStatus.ENABLE);
        body.setFileInfos(new ArrayList<FileInfo>());
        s.skills.add(body);
        return Endpoints.result(ResultCode.SUCCESS, s.skillView(body));
    }

    /** Changes a skill's service, technology, price, remark and status; its files and owner stay. */
    public static Object updateSkill(Request r) {
        Skill body = r.body(Skill.class);
        Skill k = skill(r.state(), body.getSkillId());
        if (k == null) return Endpoints.result(ResultCode.FAIL, null);
        k.setServiceType(body.getServiceType());
        k.setTechnology(body.getTechnology());
        k.setPrice(body.getPrice());
        k.setRemark(body.getRemark());
        k.setSkillStatus(body.getSkillStatus());
        return Endpoints.result(ResultCode.SUCCESS, r.state().skillView(k));
    }

    public static Object deleteSkill(Request r) {
        Skill k = skill(r.state(), r.intParam("skillId"));
        if (k == null) return Endpoints.result(ResultCode.FAIL, null);
        r.state().skills.remove(k);
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** Keeps the uploaded file at upload/skill/<skillId>/<name> and lists it among the skill's files. */
    public static Object uploadSkillFile(Request r) {
        Skill k = skill(r.state(), r.intParam("skillId"));
        Request.Upload file = r.files.get("file");
        if (k == null || file == null) return Endpoints.result(ResultCode.FAIL, null);
        if (k.getFileInfos() == null) k.setFileInfos(new ArrayList<FileInfo>());
        k.getFileInfos().add(store(r, "upload/skill/" + k.getSkillId() + "/", file));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** Binds the chapters to their skills, replacing each skill's earlier chapters; false for an unknown chapter. */
    public static Object setSkillcourse(Request r) {
        SkillChapter[] body = r.body(SkillChapter[].class);
        State s = r.state();
        for (SkillChapter sc : body)
            if (skill(s, sc.getSkillId()) == null || chapter(s, sc.getChapterRuanko().getChapterRuankoId()) == null)
                return false;
        for (SkillChapter sc : body)
            for (Iterator<SkillChapter> it = s.skillChapters.iterator(); it.hasNext(); )
                if (it.next().getSkillId() == sc.getSkillId()) it.remove();
        for (SkillChapter sc : body) s.skillChapters.add(sc);
        return true;
    }

    /** The chapters bound to the skill, each with its course (without the course's chapter list). */
    public static Object getCharpterListBySkillId(Request r) {
        List<RuankoChapter> chapters = new ArrayList<RuankoChapter>();
        for (SkillChapter sc : r.state().skillChapters)
            if (sc.getSkillId() == r.intParam("skillId"))
                chapters.add(chapter(r.state(), sc.getChapterRuanko().getChapterRuankoId()));
        return chapters;
    }

    public static Object queryCourseByRuankoId(Request r) {
        for (RuankoCourse c : r.state().courses)
            if (c.getCourseRuankoId().equals(r.param("courseRuankoId"))) return c;
        return null;
    }

    static Skill skill(State s, int skillId) {
        for (Skill k : s.skills)
            if (k.getSkillId() == skillId) return k;
        return null;
    }

    /** A copy of the chapter with this outer id, its course (chapterless) filled in; null when unknown. */
    static RuankoChapter chapter(State s, String chapterRuankoId) {
        for (RuankoCourse c : s.courses)
            for (RuankoChapter ch : c.getRuankoChapterSet())
                if (ch.getChapterRuankoId().equals(chapterRuankoId)) {
                    RuankoChapter copy = KukeServer.GSON.fromJson(KukeServer.GSON.toJson(ch), RuankoChapter.class);
                    RuankoCourse course = KukeServer.GSON.fromJson(KukeServer.GSON.toJson(c), RuankoCourse.class);
                    course.setRuankoChapterSet(null);
                    copy.setCourseRuanko(course);
                    return copy;
                }
        return null;
    }

    /** Keeps an uploaded file under the directory and returns its FileInfo. */
    static FileInfo store(Request r, String dir, Request.Upload file) {
        r.store(dir + file.fileName, file.bytes);
        JsonObject info = new JsonObject();
        info.addProperty("fileName", file.fileName);
        info.addProperty("filePath", dir + file.fileName);
        return KukeServer.GSON.fromJson(info, FileInfo.class);
    }
}

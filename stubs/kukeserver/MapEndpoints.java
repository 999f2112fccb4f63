// Part of the stand-in REST server: the endpoints of dashboard, map, filter and courses.
package kukeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrira.kuke.core.utils.GpsUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.RuankoChapter;
import com.obrira.kuke.entity.RuankoCourse;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.TechCategory;
import com.obrira.kuke.entity.Technology;
import com.obrira.kuke.entity.meta.DemandStatus;
import com.obrira.kuke.entity.meta.SkillStatus;
import com.obrira.kuke.vo.GeometryQuery;
import com.obrira.kuke.vo.ResultCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapEndpoints {

    /** Experts within the query's radius (any distance when it is not positive) with an enabled skill
     * matching its filters, nearest first, each with their enabled skills. */
    public static Object findExperts(Request r) {
        State s = r.state();
        GeometryQuery q = r.body(GeometryQuery.class);
        List<Customer> found = new ArrayList<Customer>();
        for (Customer c : s.customers) {
            if (!c.isExpert() || !near(q, c.getLat(), c.getLng())) continue;
            JsonArray skills = new JsonArray();
            boolean match = q.getServiceId() == 0 && q.getCategoryId() == 0 && q.getTechId() == null;
            for (Skill k : s.skills)
                if (k.getCustomer().getCustomerId() == c.getCustomerId() && k.getSkillStatus() != SkillStatus.DISABLE) {
                    skills.add(KukeServer.GSON.toJsonTree(k));
                    match |= matches(s, q, k.getServiceType().getServiceId(), k.getTechnology().getTechId());
                }
            if (!match) continue;
            JsonObject json = KukeServer.GSON.toJsonTree(s.publicCustomer(c.getCustomerId())).getAsJsonObject();
            json.add("skills", skills);
            found.add(KukeServer.GSON.fromJson(json, Customer.class));
        }
        return nearestFirst(q, found);
    }

    /** Open demands within the query's radius matching its filters, nearest first, the poster filled in. */
    public static Object findDemands(Request r) {
        State s = r.state();
        GeometryQuery q = r.body(GeometryQuery.class);
        List<Demand> found = new ArrayList<Demand>();
        for (Demand d : s.demands)
            if (d.getStatus() == DemandStatus.WAITINGSOLVE && near(q, d.getLat(), d.getLng())
                    && matches(s, q, d.getServiceType().getServiceId(), d.getTechnology().getTechId())) {
                Demand view = KukeServer.GSON.fromJson(KukeServer.GSON.toJson(d), Demand.class);
                view.setCustomer(s.publicCustomer(d.getCustomer().getCustomerId()));
                found.add(view);
            }
        return nearestFirst(q, found);
    }

    /** The session's customer is at (lat, lng) now. */
    public static Object updateCurrentGeometry(Request r) {
        Customer me = r.me();
        if (me == null) return false;
        me.setLat(Double.parseDouble(r.param("lat")));
        me.setLng(Double.parseDouble(r.param("lng")));
        return true;
    }

    /** The session's customer logged in from this province and city. */
    public static Object saveLoginArea(Request r) {
        Customer me = r.me();
        if (me == null) return Endpoints.result(ResultCode.FAIL, null);
        JsonObject area = r.json().getAsJsonObject();
        r.state().loginAreas.put(me.getCustomerId(), area.get("province").getAsString() + " " + area.get("city").getAsString());
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** Courses sharing a label with the comma-separated chapterLable; without one, the recommended courses. */
    public static Object queryCourse(Request r) {
        String label = r.param("chapterLable");
        List<String> wanted = label == null ? new ArrayList<String>() : Arrays.asList(label.split(","));
        List<RuankoCourse> found = new ArrayList<RuankoCourse>();
        for (RuankoCourse c : r.state().courses)
            if (label == null || label.isEmpty() ? c.isEcommended()
                    : !Collections.disjoint(wanted, Arrays.asList(c.getCourseLable().split(","))))
                found.add(c);
        return found;
    }

    /** The page of a chapter, or of the course's first chapter when no chapter is named: {"url": address of that page
     * on this server}, the page made ready; {} for an unknown chapter. */
    public static Object getCoursesUrl(Request r) {
        Map<String, String> answer = new HashMap<String, String>();
        String chapterId = r.param("chapterId");
        for (RuankoCourse c : r.state().courses)
            if (c.getCourseRuankoId().equals(r.param("courseId")))
                for (RuankoChapter ch : c.getRuankoChapterSet())
                    if (answer.isEmpty() && (chapterId == null || chapterId.isEmpty() || ch.getChapterRuankoId().equals(chapterId))) {
                        r.store(ch.getChapterUrl(), ("<html><body><h1>" + c.getCourseName() + "</h1><h2>"
                                + ch.getChapterTitle() + "</h2></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        answer.put("url", System.getProperty("kuke.server.url", "http://127.0.0.1:8080/kuke") + "/" + ch.getChapterUrl());
                    }
        return answer;
    }

    /** Within the radius of the query's position; any distance when the radius is not positive. */
    private static boolean near(GeometryQuery q, double lat, double lng) {
        return q.getRadius() <= 0 || GpsUtils.gps2m(q.getLat(), q.getLng(), lat, lng) <= q.getRadius();
    }

    /** The service type and technology pass the query's filters (0 / null: any). */
    private static boolean matches(State s, GeometryQuery q, int serviceId, int techId) {
        if (q.getServiceId() != 0 && q.getServiceId() != serviceId) return false;
        if (q.getTechId() != null) {
            for (int id : q.getTechId())
                if (id == techId) return true;
            return false;
        }
        if (q.getCategoryId() == 0) return true;
        for (TechCategory category : s.techCategories)
            if (category.getCategoryId() == q.getCategoryId())
                for (Technology t : category.getTechnologies())
                    if (t.getTechId() == techId) return true;
        return false;
    }

    private static <T extends com.obrira.kuke.core.utils.DistanceObject> List<T> nearestFirst(final GeometryQuery q, List<T> list) {
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return Double.compare(GpsUtils.gps2m(q.getLat(), q.getLng(), a.getLat(), a.getLng()),
                        GpsUtils.gps2m(q.getLat(), q.getLng(), b.getLat(), b.getLng()));
            }
        });
        return list;
    }
}

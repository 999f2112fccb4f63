// Part of the stand-in REST server: the endpoints of demands and attachments.
package kukeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obrira.kuke.core.page.PageResult;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.DemandExpert;
import com.obrira.kuke.entity.meta.DemandStatus;
import com.obrira.kuke.vo.DemandQuery;
import com.obrira.kuke.vo.ResultCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DemandEndpoints {
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = KukeServer.GSON;

    static Demand demand(State s, int demandId) {
        for (Demand d : s.demands)
            if (d.getDemandId() == demandId) return d;
        return null;
    }

    /** A demand as the app sees it: the poster filled in. */
    static Demand view(State s, Demand d) {
        Demand copy = GSON.fromJson(GSON.toJson(d), Demand.class);
        copy.setCustomer(s.publicCustomer(d.getCustomer().getCustomerId()));
        return copy;
    }

    /** Replaces the stored demand by a copy with the field changed (Demand has no setters for these). */
    private static Demand set(State s, Demand d, String field, JsonElement value) {
        JsonObject json = GSON.toJsonTree(d).getAsJsonObject();
        json.add(field, value);
        Demand changed = GSON.fromJson(json, Demand.class);
        s.demands.set(s.demands.indexOf(d), changed);
        return changed;
    }

    private static DemandExpert bid(State s, int demandId, int expertId) {
        for (DemandExpert de : s.demandExperts)
            if (de.getDemand().getDemandId() == demandId && de.getExpert().getCustomerId() == expertId) return de;
        return null;
    }

    public static Object addDemand(Request r) {
        State s = r.state();
        JsonObject json = r.json().getAsJsonObject();
        int id = 0;
        for (Demand d : s.demands) id = Math.max(id, d.getDemandId());
        json.addProperty("demandId", id + 1);
        json.addProperty("status", DemandStatus.WAITINGSOLVE.name());
        json.add("createTime", GSON.toJsonTree(new Date()));
        json.addProperty("acceptAmount", 0);
        json.add("fileInfos", new JsonArray());
        Demand d = GSON.fromJson(json, Demand.class);
        if (s.customer(d.getCustomer().getCustomerId()) == null) return Endpoints.result(ResultCode.FAIL, null);
        d.setServiceType(s.serviceType(d.getServiceType().getServiceId()));
        d.setTechnology(s.technology(d.getTechnology().getTechId()));
        s.demands.add(d);
        return Endpoints.result(ResultCode.SUCCESS, view(s, d));
    }

    /** Keeps the file and adds it to the demand's attachments. */
    public static Object uploadDemandFile(Request r) {
        State s = r.state();
        Demand d = demand(s, r.intParam("demandId"));
        Request.Upload file = r.files.get("file");
        if (d == null || file == null) return Endpoints.result(ResultCode.FAIL, null);
        String path = "upload/demand/" + d.getDemandId() + "/" + file.fileName;
        r.store(path, file.bytes);
        JsonObject info = new JsonObject();
        info.addProperty("fileName", file.fileName);
        info.addProperty("filePath", path);
        JsonElement infos = GSON.toJsonTree(d).getAsJsonObject().get("fileInfos");
        JsonArray list = infos != null && infos.isJsonArray() ? infos.getAsJsonArray() : new JsonArray();
        list.add(info);
        set(s, d, "fileInfos", list);
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** The customer's demands (of one status if given), newest first. */
    public static Object pagedDemands(Request r) {
        State s = r.state();
        DemandQuery q = r.body(DemandQuery.class);
        List<Demand> all = new ArrayList<Demand>();
        for (Demand d : s.demands)
            if ((q.getCustomerId() <= 0 || d.getCustomer().getCustomerId() == q.getCustomerId())
                    && (q.getStatus() == null || q.getStatus() == d.getStatus()))
                all.add(d);
        Collections.sort(all, new Comparator<Demand>() {
            @Override
            public int compare(Demand a, Demand b) {
                return b.getCreateTime().compareTo(a.getCreateTime());
            }
        });
        PageResult<Demand> page = new PageResult<Demand>();
        for (int i = (q.getPage() - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), q.getPage() * PAGE_SIZE); i++)
            page.getContent().add(view(s, all.get(i)));
        return page;
    }

    /** Refused once experts have bid. */
    public static Object closeDemand(Request r) {
        State s = r.state();
        Demand d = demand(s, r.intParam("demandId"));
        if (d == null || d.getAcceptAmount() > 0) return Endpoints.result(ResultCode.FAIL, null);
        set(s, d, "status", GSON.toJsonTree(DemandStatus.CLOSED));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    public static Object deleteDemand(Request r) {
        State s = r.state();
        Demand d = demand(s, r.intParam("demandId"));
        if (d == null) return Endpoints.result(ResultCode.FAIL, null);
        set(s, d, "status", GSON.toJsonTree(DemandStatus.DELETE));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    public static Object updateDemand(Request r) {
        State s = r.state();
        Demand d = demand(s, r.intParam("demandId"));
        DemandStatus status = DemandStatus.valueOf(r.param("status"));
        if (d == null) return Endpoints.result(ResultCode.FAIL, null);
        set(s, d, "status", GSON.toJsonTree(status));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    /** SUCCESS when the expert has bid on the demand. */
    public static Object getDemandExpertStatus(Request r) {
        return Endpoints.result(bid(r.state(), r.intParam("demandId"), r.intParam("customerId")) != null
                ? ResultCode.SUCCESS : ResultCode.FAIL, null);
    }

    /** An expert bids on an open demand, once. */
    public static Object expertGetDemand(Request r) {
        State s = r.state();
        int expertId = r.intParam("customerId");
        Demand d = demand(s, r.intParam("demandId"));
        if (d == null || d.getStatus() != DemandStatus.WAITINGSOLVE || s.customer(expertId) == null
                || bid(s, d.getDemandId(), expertId) != null)
            return Endpoints.result(ResultCode.FAIL, null);
        JsonObject json = new JsonObject();
        json.add("demand", idOnly("demandId", d.getDemandId()));
        json.add("expert", idOnly("customerId", expertId));
        json.add("acceptTime", GSON.toJsonTree(new Date()));
        s.demandExperts.add(GSON.fromJson(json, DemandExpert.class));
        set(s, d, "acceptAmount", new JsonPrimitive(d.getAcceptAmount() + 1));
        return Endpoints.result(ResultCode.SUCCESS, null);
    }

    public static Object getDemandExpertsByDemandId(Request r) {
        State s = r.state();
        List<DemandExpert> bids = new ArrayList<DemandExpert>();
        for (DemandExpert de : s.demandExperts)
            if (de.getDemand().getDemandId() == r.intParam("demandId")) {
                DemandExpert copy = GSON.fromJson(GSON.toJson(de), DemandExpert.class);
                copy.setExpert(s.expertWithSkills(de.getExpert().getCustomerId()));
                bids.add(copy);
            }
        return bids;
    }

    private static JsonObject idOnly(String name, int id) {
        JsonObject json = new JsonObject();
        json.addProperty(name, id);
        return json;
    }
}

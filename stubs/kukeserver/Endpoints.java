// Part of the stand-in REST server: the endpoints. Each public static method "Object name(Request r)"
// serves /kuke/mobile/name.do; its return value is sent as Gson JSON (the app's own classes).
package kukeserver;

import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.TechCategory;
import com.obrira.kuke.entity.Technology;
import com.obrira.kuke.entity.meta.SkillStatus;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.ResultCode;

import java.util.ArrayList;
import java.util.List;

public class Endpoints {

    static <T> ExecuteResult<T> result(ResultCode code, T result) {
        ExecuteResult<T> r = new ExecuteResult<T>();
        r.setResultCode(code);
        r.setResult(result);
        return r;
    }

    public static Object login(Request r) {
        Customer c = r.state().customerByName(r.param("customerName"));
        if (c == null || c.getPassword() == null || !c.getPassword().equals(r.param("password")))
            return result(ResultCode.FAIL, null);
        r.startSession(c.getCustomerId());
        return result(ResultCode.SUCCESS, c);
    }

    public static Object logout(Request r) {
        r.endSession();
        return result(ResultCode.SUCCESS, null);
    }

    /** The customer; another user's without passwords. */
    public static Object getCustomerById(Request r) {
        int id = r.intParam("customerId");
        Customer me = r.me();
        return me != null && me.getCustomerId() == id ? me : r.state().publicCustomer(id);
    }

    public static Object getAllServiceTypes(Request r) {
        return r.state().serviceTypes;
    }

    public static Object getAllTechCategories(Request r) {
        return r.state().techCategories;
    }

    public static Object getAllTechnologies(Request r) {
        List<Technology> all = new ArrayList<Technology>();
        for (TechCategory category : r.state().techCategories) all.addAll(category.getTechnologies());
        return all;
    }

    /** The expert's enabled skills. */
    public static Object getExpertSkills(Request r) {
        List<Skill> skills = new ArrayList<Skill>();
        for (Skill s : r.state().skills)
            if (s.getCustomer().getCustomerId() == r.intParam("customerId") && s.getSkillStatus() != SkillStatus.DISABLE)
                skills.add(r.state().skillView(s));
        return skills;
    }
}

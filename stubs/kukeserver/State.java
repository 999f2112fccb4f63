// Part of the stand-in REST server: its in-memory state, read from kukeserver/data.json.
// The data file is the Gson form of this class, so its lists hold the app's own JSON shapes.
package kukeserver;

import com.google.gson.JsonObject;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.ServiceType;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.TechCategory;
import com.obrira.kuke.entity.Technology;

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
    // -- map --
    // -- experts --
    // -- demands --
    // -- orders --
    /** Every order bill, as the app's OrderView; customer and expert hold only their ids. Shared by the order, service and wallet areas. */
    List<OrderView> orders = new ArrayList<OrderView>();
    // -- service --
    // -- wallet --
    // -- messages --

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

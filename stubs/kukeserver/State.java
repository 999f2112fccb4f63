// Part of the stand-in REST server: its in-memory state, read from kukeserver/data.json.
// The data file is the Gson form of this class, so its lists hold the app's own JSON shapes.
package kukeserver;

import com.obrira.kuke.entity.Customer;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class State {
    List<Customer> customers = new ArrayList<Customer>();
    // -- account --
    // -- map --
    // -- experts --
    // -- demands --
    // -- orders --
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
}

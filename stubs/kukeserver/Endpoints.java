// Part of the stand-in REST server: the endpoints. Each public static method "Object name(Request r)"
// serves /kuke/mobile/name.do; its return value is sent as Gson JSON (the app's own classes).
package kukeserver;

import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.ResultCode;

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

    public static Object getCustomerById(Request r) {
        return r.state().customer(r.intParam("customerId"));
    }
}

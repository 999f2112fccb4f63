// Part of the stand-in REST server: the endpoints of orders, expert side, and skills.
package kukeserver;

public class ServiceEndpoints {
}

// Part of the stand-in REST server: the endpoints of orders, customer side.
package kukeserver;

public class OrderEndpoints {
}

// Part of the stand-in REST server: the endpoints of experts, VIP experts, following, contacts and sharing.
package kukeserver;

public class ExpertEndpoints {
}

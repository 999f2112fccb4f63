// Part of the stand-in REST server: the endpoints of account, profile, settings and feedback.
package kukeserver;

public class AccountEndpoints {
}

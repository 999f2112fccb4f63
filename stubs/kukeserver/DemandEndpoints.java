// Part of the stand-in REST server: the endpoints of demands and attachments.
package kukeserver;

public class DemandEndpoints {
}

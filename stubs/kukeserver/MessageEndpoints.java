// Part of the stand-in REST server: the endpoints of chat, system messages and promotions.
package kukeserver;

public class MessageEndpoints {
}

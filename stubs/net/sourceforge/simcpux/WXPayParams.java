// Stand-in for the WeChat Pay helper (WXPayParams): the prepay parameters the app sets.
package net.sourceforge.simcpux;

public class WXPayParams {
    private String body;
    private String money;

    public void setBody(String body) {
        this.body = body;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}

// Part of the stand-in REST server: the endpoints of wallet, payments and bank cards.
package kukeserver;

public class WalletEndpoints {
}

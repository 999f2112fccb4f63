/*
 * Immutable event naming the account type the user has just switched to.
 */
package com.obrira.kuke.events;

import com.obrira.kuke.vo.AccountType;

/**
 * 账号类型(开发者/专家)切换
 */
public class AccountTypeChanged {
    private final AccountType accountType;

    public AccountTypeChanged(AccountType accountType) {
        this.accountType = accountType;
    }

    public AccountType getAccountType() {
        return accountType;
    }
}

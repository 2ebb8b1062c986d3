package com.milerex.fluidguy.model;

/** One of the user's accounts in the profile reply (userroles.accounts). */
public class Account {

    private String accountName;

    public String getAccountName() {
        return accountName;
    }
}

/*
 * Nested holders mirror the reply's JSON, and either level is null when absent, so reaching the
 * accounts needs two null checks.
 */
package com.milerex.fluidguy.model;

import java.util.List;

/** The signed-in user's profile: {"userroles": {"accounts": [...]}}. */
public class ProfileResponse {

    private UserRoles userroles;

    public UserRoles getUserroles() {
        return userroles;
    }

    public static class UserRoles {
        private List<Account> accounts;

        public List<Account> getAccounts() {
            return accounts;
        }
    }
}

package com.milerex.fluidguy.model;

import java.io.Serializable;

/**
 * The login reply for an account the server does not know yet: whether it is registered, and
 * the user data to register it with.
 */
public class SignUpResponse implements Serializable {

    private String status;
    private String message;
    private Boolean isRegistered;
    private UserData userdata;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Boolean isRegistered() {
        return isRegistered;
    }

    public UserData getUserdata() {
        return userdata;
    }

    public static class UserData implements Serializable {
        private String fname;
        private String lname;
        private String email;

        public String getFname() {
            return fname;
        }

        public String getLname() {
            return lname;
        }

        public String getEmail() {
            return email;
        }
    }
}

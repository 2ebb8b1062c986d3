/*
 * Holds a user's id, first name and last name, exposed only through getters with no setters.
 */
package com.milerex.fluidguy.model;

public class User {

    private String _id;
    private String fname;
    private String lname;

    public String get_id() {
        return _id;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }
}

package com.milerex.fluidguy.fragment;

import com.milerex.fluidguy.model.Users;

import java.util.Comparator;

/** A–Z order of users: by first name, then last name, ignoring case. */
public class NameComparator implements Comparator<Users.Results> {

    @Override
    public int compare(Users.Results a, Users.Results b) {
        return (a.getFname() + " " + a.getLname()).compareToIgnoreCase(b.getFname() + " " + b.getLname());
    }
}

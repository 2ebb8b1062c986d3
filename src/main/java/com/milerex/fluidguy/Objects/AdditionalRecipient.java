package com.milerex.fluidguy.Objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Someone invited to a question's chat who is not among its members: reached by email or phone.
 */
public class AdditionalRecipient implements Serializable {

    @Expose
    private String name;
    @Expose
    private String email;
    @Expose
    private String phone;

    public AdditionalRecipient(String name, String email, String phone) {
        this.name = name;
        this.email = email;
        this.phone = phone;
    }
}

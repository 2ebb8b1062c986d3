package com.milerex.fluidguy.model;

/** A reply's outcome: whether it succeeded, a message and its data. */
public class GenericResponse<T> {

    private boolean status;
    private String message;
    private T data;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}

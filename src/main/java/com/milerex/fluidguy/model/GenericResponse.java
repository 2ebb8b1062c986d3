package com.milerex.fluidguy.model;

/**
 * A loaded result posted on the bus; its data's type tells the listeners what it is. A reply's
 * outcome also carries whether it succeeded and a message.
 */
public class GenericResponse<T> {

    private T data;
    private boolean status;
    private String message;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

package com.milerex.fluidguy.model;

/**
 * A loaded result posted on the bus; its data's type tells the listeners what it is.
 */
public class GenericResponse<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

package com.milerex.fluidguy.model;

/** A request's state and, once it succeeded, its data. */
public class NetworkResource<T> {

    public final NetworkStatus status;
    public final T data;

    public NetworkResource(NetworkStatus status, T data) {
        this.status = status;
        this.data = data;
    }
}

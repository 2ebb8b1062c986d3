/*
 * Lists the states that a NetworkResource's status can take.
 */
package com.milerex.fluidguy.model;

public enum NetworkStatus {
    LOADING, SUCCESS, FAILED
}

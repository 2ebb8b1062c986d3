/*
 * Holds one static Otto Bus that every getInstance caller shares.
 */
package com.milerex.fluidguy.event;

import com.squareup.otto.Bus;

public class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}

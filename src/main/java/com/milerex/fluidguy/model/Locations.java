package com.milerex.fluidguy.model;

/** GET location/getGeoLocation: the addresses near a point. */
public class Locations {
}

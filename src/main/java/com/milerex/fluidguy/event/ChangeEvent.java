/*
 * Declares an empty class that has no fields or methods.
 */
package com.milerex.fluidguy.event;

public class ChangeEvent {
}

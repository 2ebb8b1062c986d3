/*
 * An empty type with no fields; it carries no data beyond its class.
 */
package com.milerex.fluidguy.model;

public class ErrorMessage {
}

package com.milerex.fluidguy.model;

public class ProductDetail {

    public static class Result {
    }
}

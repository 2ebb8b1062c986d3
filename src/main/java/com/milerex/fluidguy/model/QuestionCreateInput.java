package com.milerex.fluidguy.model;

/** The question being asked, as it is posted. */
public class QuestionCreateInput {

    /** The scanned product the question is about. */
    private String productid;

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }
}

/*
 * A mutable holder: callers fill it through setters and a few public fields, then post it. Fields
 * that are never set keep their defaults, null for objects and false for booleans.
 */
package com.milerex.fluidguy.model;

import java.util.ArrayList;

/** The question being asked, as it is posted. The field names are the keys of its JSON. */
public class QuestionCreateInput {

    /** The scanned product the question is about. */
    private String productid;

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    private String title;
    private String userid;
    private String companyid;
    /**
     * isResolved is written through setIsResolved and has no getter, and fromDraft is the same;
     * this class never reads either back.
     */
    private boolean isResolved;
    /**
     * The wildcard lets a caller pass a list of any element type.
     */
    private ArrayList<?> annotations;
    private ArrayList<String> shareto;
    /**
     * sharedToAll and shareto are set independently, and nothing here keeps them consistent.
     */
    private boolean sharedToAll;
    private String username;
    private ArrayList<String> category;
    private ArrayList<String> categoryGroups;
    private String deviceType;
    private boolean fromDraft;
    /**
     * The two template ids each have a getter and a setter, so callers can read back which
     * template answer or draft the question came from.
     */
    private String questionTemplateAnswerMasterId;
    private String questionTemplateAnswerMasterDraftId;
    private String recommendationId;
    private String type;
    /**
     * These six fields are public and have no accessors, so callers assign them directly. They
     * hold coordinates and local time as strings, so callers format those values before assigning
     * them.
     */
    public String fileName;
    public String video;
    public String image;
    public String latitude;
    public String longitude;
    public String userLocalTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public void setIsResolved(boolean isResolved) {
        this.isResolved = isResolved;
    }

    public void setAnnotations(ArrayList<?> annotations) {
        this.annotations = annotations;
    }

    public void setShareto(ArrayList<String> shareto) {
        this.shareto = shareto;
    }

    public void setSharedToAll(boolean sharedToAll) {
        this.sharedToAll = sharedToAll;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCategory(ArrayList<String> category) {
        this.category = category;
    }

    public void setCategoryGroups(ArrayList<String> categoryGroups) {
        this.categoryGroups = categoryGroups;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFromDraft(boolean fromDraft) {
        this.fromDraft = fromDraft;
    }

    public String getQuestionTemplateAnswerMasterId() {
        return questionTemplateAnswerMasterId;
    }

    public void setQuestionTemplateAnswerMasterId(String questionTemplateAnswerMasterId) {
        this.questionTemplateAnswerMasterId = questionTemplateAnswerMasterId;
    }

    public String getQuestionTemplateAnswerMasterDraftId() {
        return questionTemplateAnswerMasterDraftId;
    }

    public void setQuestionTemplateAnswerMasterDraftId(String questionTemplateAnswerMasterDraftId) {
        this.questionTemplateAnswerMasterDraftId = questionTemplateAnswerMasterDraftId;
    }

    public String getRecommendationId() {
        return recommendationId;
    }

    public void setRecommendationId(String recommendationId) {
        this.recommendationId = recommendationId;
    }

    /**
     * The type is a free string, and nothing here limits its values.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

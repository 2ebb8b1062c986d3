/*
 * Turns org.json replies into the app's model classes through one shared Gson. Each method
 * serialises the JSONObject back to a string with toString, then has Gson map that string onto the
 * named class. Callers reach the methods through getInstance.
 */
package com.milerex.fluidguy.Utils;

import com.google.gson.Gson;
import com.milerex.fluidguy.model.LayerAnnotationResponse;
import com.milerex.fluidguy.model.HelpFeedDocuments;
import com.milerex.fluidguy.model.LoginResponse;
import com.milerex.fluidguy.model.MCategoriesRoot;
import com.milerex.fluidguy.model.OfficeHourWeekListitem;
import com.milerex.fluidguy.model.Translate;
import com.milerex.fluidguy.model.SuccesMessage;

import org.json.JSONObject;

public class GsonUtils {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final GsonUtils instance = new GsonUtils();
    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return instance;
    }

    /**
     * Fields absent from the JSON keep their Java defaults; a null json throws
     * NullPointerException at toString.
     */
    public LoginResponse gsonToLoginResponse(JSONObject json) {
        return gson.fromJson(json.toString(), LoginResponse.class);
    }

    public HelpFeedDocuments gsonToHelpFeedDocuments(JSONObject json) {
        return gson.fromJson(json.toString(), HelpFeedDocuments.class);
    }

    public OfficeHourWeekListitem gsonToofficehourweeklistResponse(JSONObject json) {
        return gson.fromJson(json.toString(), OfficeHourWeekListitem.class);
    }

    public Translate gsonToTranslateResponse(JSONObject json) {
        return gson.fromJson(json.toString(), Translate.class);
    }

    public LayerAnnotationResponse gsonToLayerAnnotationResponse(JSONObject json) {
        return gson.fromJson(json.toString(), LayerAnnotationResponse.class);
    }

    public SuccesMessage gsonToSuccesMessage(JSONObject json) {
        return gson.fromJson(json.toString(), SuccesMessage.class);
    }

    public MCategoriesRoot gsonToMCategoriesRoot(JSONObject json) {
        return gson.fromJson(json.toString(), MCategoriesRoot.class);
    }
}

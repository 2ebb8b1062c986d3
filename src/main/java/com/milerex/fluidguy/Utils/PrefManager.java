/*
 * Reads and writes user, company and language settings by key in a private preferences file. Every
 * getInstance call builds a fresh wrapper over the same named file, so writes made through one
 * wrapper are seen by all. Writes use apply, which updates memory at once and saves to disk in the
 * background. String getters return null for a missing key, except getProfileID and
 * getProfileName, which fall back to empty strings.
 */
package com.milerex.fluidguy.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, the chosen company and the language choices, kept in one
 * SharedPreferences file.
 */
public class PrefManager {

    /**
     * Renaming this file name or any KEY_ constant strands the values already saved under the old
     * name.
     */
    public static final String PREF_NAME = "fluidguy_prefs";
    public static final String KEY_ACCESS_TOKEN = "accesstoken";
    public static final String KEY_PROFILE_ID = "profile_id";
    public static final String KEY_PROFILE_FNAME = "profile_fname";
    public static final String KEY_PROFILE_LNAME = "profile_lname";
    public static final String KEY_PROFILE_EMAIL = "profile_email";
    public static final String KEY_PROFILE_PHONE = "profile_phone";
    public static final String KEY_PROFILE_IMAGE = "profile_image";
    public static final String KEY_USER_TYPE = "usertype";
    public static final String KEY_COMPANY_ID = "company_id";
    public static final String KEY_COMPANY_NAME = "company_name";
    public static final String KEY_COMPANY_IMAGE = "company_image";
    public static final String KEY_COMPANY_POSITION = "company_position";
    public static final String KEY_CHATBOT_ENABLE = "chatbot_enable";
    public static final String KEY_ACCOUNT_URL = "account_url";
    public static final String KEY_UNAVAILABLE_MESSAGE = "unavailable_message";
    public static final String KEY_OUT_OF_OFFICE = "enable_out_of_office";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_OTHER_LANGUAGE = "other_language";
    /** The companies the user belongs to, as the login reply gave them (JSON). */
    public static final String KEY_COMPANIES = "companies";

    private final SharedPreferences preferences;

    private PrefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The platform keeps one SharedPreferences per file, so every instance reads the same values. */
    public static PrefManager getInstance(Context context) {
        // Allocates a new wrapper on every call rather than caching one.
        return new PrefManager(context);
    }

    public void putSharedString(String key, String value) {
        // apply returns before the disk write finishes, yet a read right after it already sees the
        // new value in memory.
        preferences.edit().putString(key, value).apply();
    }

    public String getSharedString(String key) {
        return preferences.getString(key, null);
    }

    public String getAccessToken() {
        return getSharedString(KEY_ACCESS_TOKEN);
    }

    /**
     * Defaults to "" rather than null, unlike the other string getters, so callers can compare the
     * result without a null check.
     */
    public String getProfileID() {
        return preferences.getString(KEY_PROFILE_ID, "");
    }

    public String getProfileFName() {
        return getSharedString(KEY_PROFILE_FNAME);
    }

    public String getProfileLName() {
        return getSharedString(KEY_PROFILE_LNAME);
    }

    public String getProfileName() {
        // Joins the first and last name with a space and then trims: first "A" and last "B" give
        // "A B", first "A" alone gives "A", and neither gives "".
        return (preferences.getString(KEY_PROFILE_FNAME, "") + " " + preferences.getString(KEY_PROFILE_LNAME, "")).trim();
    }

    public String getProfileImageURL() {
        return getSharedString(KEY_PROFILE_IMAGE);
    }

    public String getUserType() {
        return getSharedString(KEY_USER_TYPE);
    }

    public String getCompanyId() {
        return getSharedString(KEY_COMPANY_ID);
    }

    public String getCompanyName() {
        return getSharedString(KEY_COMPANY_NAME);
    }

    public String getLanguagePref() {
        return getSharedString(KEY_LANGUAGE);
    }

    /** The library's documents come in the language the user chose (saveLanguagePref). */
    public String getLibLanguagePref() {
        // Reads the same key as getChatLanguagePreference, so the library language and the chat
        // language can never differ.
        return getLanguagePref();
    }

    /** Others' chat messages are translated into the language the user chose (saveLanguagePref). */
    public String getChatLanguagePreference() {
        return getLanguagePref();
    }

    public String getUnavailableMessage() {
        return getSharedString(KEY_UNAVAILABLE_MESSAGE);
    }

    /** The user's out-of-office setting, or null when none is saved. */
    public Boolean getisEnableOutOfOfficeSetting() {
        // contains is checked first because getBoolean alone cannot tell a saved false from a
        // missing key: never saved gives null, while a saved false gives FALSE.
        return preferences.contains(KEY_OUT_OF_OFFICE) ? preferences.getBoolean(KEY_OUT_OF_OFFICE, false) : null;
    }

    /** Keeps the user's out-of-office setting; null forgets it. */
    public void saveisEnableOutOfOfficeSetting(Boolean enable) {
        if (enable == null) preferences.edit().remove(KEY_OUT_OF_OFFICE).apply();
        else preferences.edit().putBoolean(KEY_OUT_OF_OFFICE, enable).apply();
    }

    public void saveLanguagePref(String language) {
        putSharedString(KEY_LANGUAGE, language);
    }

    public void saveOtherLangPref(boolean value) {
        preferences.edit().putBoolean(KEY_OTHER_LANGUAGE, value).apply();
    }

    public void saveCmpyNamePref(String name) {
        putSharedString(KEY_COMPANY_NAME, name);
    }

    public void saveCmpyIdSharePref(String id) {
        putSharedString(KEY_COMPANY_ID, id);
    }

    public void saveChatBotEnable(Boolean enable) {
        // Boolean.TRUE.equals maps null to false, so a null argument stores false instead of
        // failing on unboxing.
        preferences.edit().putBoolean(KEY_CHATBOT_ENABLE, Boolean.TRUE.equals(enable)).apply();
    }

    public void saveCmpyEnableSharePref(int position) {
        // Stores the chosen company's position as an int under KEY_COMPANY_POSITION.
        preferences.edit().putInt(KEY_COMPANY_POSITION, position).apply();
    }

    public void saveCmpyImgUrl(String image) {
        putSharedString(KEY_COMPANY_IMAGE, image);
    }

    public void saveAccountUrl(String url) {
        putSharedString(KEY_ACCOUNT_URL, url);
    }
}

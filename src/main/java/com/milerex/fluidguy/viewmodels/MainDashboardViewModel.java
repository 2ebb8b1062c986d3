package com.milerex.fluidguy.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.application.SnapSupportApp;
import com.milerex.fluidguy.model.DashboardData;
import com.milerex.fluidguy.model.HelpFeedDocuments;
import com.milerex.fluidguy.model.MFeedRoot;
import com.milerex.fluidguy.model.MTemplateCategory;
import com.milerex.fluidguy.model.NetworkResource;
import com.milerex.fluidguy.model.NetworkStatus;
import com.milerex.fluidguy.model.QsCount;
import com.milerex.fluidguy.model.QuestionResponse;
import com.milerex.fluidguy.service.NetworkService;

import org.json.JSONObject;

/**
 * The dashboard's data for the saved company, each request's state and reply in its LiveData:
 * LOADING when it starts, then SUCCESS with the reply or FAILED.
 */
public class MainDashboardViewModel extends ViewModel {

    public final MutableLiveData<NetworkResource<DashboardData>> dashboardData = new MutableLiveData<>();
    public final MutableLiveData<NetworkResource<QsCount>> questionCount = new MutableLiveData<>();
    public final MutableLiveData<NetworkResource<QuestionResponse>> questionData = new MutableLiveData<>();
    public final MutableLiveData<NetworkResource<MTemplateCategory>> recentTemplateSubmissions = new MutableLiveData<>();
    public final MutableLiveData<NetworkResource<MFeedRoot>> helpFeed = new MutableLiveData<>();
    public final MutableLiveData<NetworkResource<HelpFeedDocuments>> libUpdates = new MutableLiveData<>();

    /** GET dashboard: the new-item counts, the highlight and the background. */
    public void loadDashboardData() {
        load("dashboard?", DashboardData.class, dashboardData);
    }

    /** GET question/count: the questions by state and priority. */
    public void loadQuestionCount() {
        load("question/count?", QsCount.class, questionCount);
    }

    /** GET question: the latest questions. */
    public void loadQuestionData() {
        load("question?skip=0&limit=10&", QuestionResponse.class, questionData);
    }

    /** GET question: all of the user's questions. */
    public void loadAllQuestionData() {
        load("question?", QuestionResponse.class, questionData);
    }

    public void loadOpenQuestionData(boolean resolved) {
        load("question?status=" + (resolved ? "resolved" : "open") + "&", QuestionResponse.class, questionData);
    }

    public void loadHighPriorityQuestionData() {
        load("question?priority=high&", QuestionResponse.class, questionData);
    }

    public void loadCriticalPriorityQuestionData() {
        load("question?priority=critical&", QuestionResponse.class, questionData);
    }

    /** GET template/submission: the latest template submissions. */
    public void loadRecentTemplateSubmissions() {
        load("template/submission?skip=0&limit=10&", MTemplateCategory.class, recentTemplateSubmissions);
    }

    /** GET feed: a page of the company's updates. */
    public void loadLatestHelpFeed(int skip, int limit) {
        load("feed?skip=" + skip + "&limit=" + limit + "&", MFeedRoot.class, helpFeed);
    }

    /** GET library: a page of the company's documents, newest first. */
    public void loadRecentLibraryUpdates(int skip, int limit) {
        load("library?skip=" + skip + "&limit=" + limit + "&", HelpFeedDocuments.class, libUpdates);
    }

    /** query ends in "?" or "&": the saved company id is appended to it. */
    private <T> void load(String query, Class<T> type, MutableLiveData<NetworkResource<T>> into) {
        SnapSupportApp app = SnapSupportApp.getInstance();
        into.setValue(new NetworkResource<>(NetworkStatus.LOADING, null));
        NetworkService.get(app, query + "companyid=" + PrefManager.getInstance(app).getCompanyId(), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                into.setValue(json == null ? new NetworkResource<>(NetworkStatus.FAILED, null)
                        : new NetworkResource<>(NetworkStatus.SUCCESS, new Gson().fromJson(json.toString(), type)));
            }
        });
    }
}

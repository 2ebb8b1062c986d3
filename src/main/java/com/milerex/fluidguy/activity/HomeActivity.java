package com.milerex.fluidguy.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.enums.BaseVideoActivity;
import com.milerex.fluidguy.fragment.FeedFragment;
import com.milerex.fluidguy.fragment.LibCateFragment;
import com.milerex.fluidguy.fragment.MoreFragment;
import com.milerex.fluidguy.fragment.QsFragment;
import com.milerex.fluidguy.model.Company;
import com.milerex.fluidguy.service.NetworkService;

import java.util.ArrayList;

/**
 * The home screen after sign-in: one screen at a time in R.id.home_container, above the bottom
 * menu that the company's configuration gives. It loads that configuration and opens the
 * dashboard. Documents that it hosts open their PDFs through it (loadPDF).
 */
public class HomeActivity extends BaseVideoActivity {

    /** The bottom menu's entries ("dashboard", "question", "feed", "library", ...); null without a company. */
    public ArrayList<String> newbottommenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        NetworkService.loadCompany(this, () -> {
            if (!isDestroyed()) setUpHome();
        });
    }

    private void setUpHome() {
        Company.Results company = NetworkService.companyResult();
        newbottommenu = company != null && company.getBottomMenu() != null ? new ArrayList<>(company.getBottomMenu()) : null;
        LinearLayout tabBar = findViewById(R.id.tab_bar);
        if (newbottommenu != null) {
            for (String item : newbottommenu) {
                TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_home_tab, tabBar, false);
                tab.setText(company.getLabel(item));
                tab.setOnClickListener(v -> showTab(item));
                tabBar.addView(tab);
            }
        }
        showTab("dashboard");
    }

    /** Opens a bottom menu entry's screen in place of everything shown so far. */
    public void showTab(String item) {
        Fragment fragment;
        switch (item) {
            case "dashboard":
                fragment = new MainDashboard();
                break;
            case "question":
                fragment = new QsFragment();
                break;
            case "feed":
                fragment = new FeedFragment();
                break;
            case "library":
                fragment = new LibCateFragment();
                break;
            default:
                showMoreTab(item);
                return;
        }
        showInPlaceOfAll(fragment);
    }

    /** The More tab, for the entries without a screen of their own ("chatbot", "messages", ...). */
    public void showMoreTab(String menutabitem) {
        Bundle args = new Bundle();
        args.putString("menutabitem", menutabitem);
        Fragment more = new MoreFragment();
        more.setArguments(args);
        showInPlaceOfAll(more);
    }

    private void showInPlaceOfAll(Fragment fragment) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
    }

    /** Shows the fragment in place of the current one, on the back stack. */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).addToBackStack("" + fragment).commit();
    }

    public void onPopUpFragment() {
        hideKeyboard();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) getSupportFragmentManager().popBackStack();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideTabBar() {
        findViewById(R.id.tab_bar).setVisibility(View.GONE);
    }

    public void showTabBar() {
        findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
    }

    /** Whether the company offers video sessions with its reps. */
    public boolean isVideoSessionEnabled() {
        Company.Results company = NetworkService.companyResult();
        return company != null && Boolean.TRUE.equals(company.getEnableVideoSession());
    }

    /** Permissions asked for by the activity on behalf of a screen go to the screen on display. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_container);
        if (fragment != null) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

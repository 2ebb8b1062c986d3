/*
 * Robolectric tests of which sign-in rows MainActivity's start screen shows. Each test first
 * changes the backend's seeded sign-in options or the network state, then launches MainActivity
 * and checks view visibility. signInOptions runs before launch, so the edited list is already in
 * the seed data when the screen starts.
 */
package com.milerex.fluidguy.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartPagerFragmentTest extends AppTestCase {

    /**
     * ACTION_MAIN with CATEGORY_LAUNCHER starts MainActivity as the launcher would; setup() runs
     * create, start and resume.
     */
    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void showsTheSignInOptionsTheSettingsList() {
        signInOptions("email", "google");
        MainActivity activity = launch();
        waitFor(() -> activity.findViewById(R.id.signinwithphone_ll).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.signinwithemail_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signinwithgoogle_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.signinwithmicro).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.separator_0).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.separator_1).getVisibility());
    }

    @Test
    public void aChangedSeedChangesTheButtons() {
        signInOptions("phone");
        MainActivity activity = launch();
        waitFor(() -> activity.findViewById(R.id.login_view2).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.signinwithphone_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.signinwithemail_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_view1).getVisibility());
    }

    /**
     * Writes the names as the android array under appSettings, com.milerex.fluidguy, signinOptions
     * in the backend's data. JsonObject.add replaces any android member already there.
     */
    private void signInOptions(String... names) {
        JsonArray android = new JsonArray();
        for (String name : names) android.add(name);
        backend.data.getAsJsonObject("appSettings").getAsJsonObject("com.milerex.fluidguy").getAsJsonObject("signinOptions").add("android", android);
    }

    @Test
    public void withoutNetworkShowsTheConnectivityToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity activity = launch();

        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signinwithmicro).getVisibility());
    }
}

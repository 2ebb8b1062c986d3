/*
 * Base for the Robolectric tests. Before each test it resets Firebase's static instances, runs
 * Firebase's init provider and starts a BackendServer from the default seed on the port of the
 * app's server_url string; after each test it stops that server. Subclasses may replace backend,
 * call signIn to write a seed user's profile and company into PrefManager, and use waitFor to
 * drive the main looper while replies arrive.
 */
package com.milerex.fluidguy;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.fragment.StartPagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.AccountRoutes;
import backend.BackendServer;

/**
 * Does the phone's part for every test: Firebase's init provider, and the backend stand-in on the
 * address that the app's server_url setting names, started from the seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer backend;

    @Before
    public void startPhoneAndBackend() throws Exception {
        // Clearing the registered Firebase apps first means each test's provider run starts with
        // no app left from a previous test.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.milerex.fluidguy.firebaseinitprovider");
        // Started before the test body, so requests the app makes at launch already find a server
        // on the port.
        backend = startBackend(BackendServer.DEFAULT_SEED);
        // Static state outlives a test in Robolectric's sandbox; the app keeps its loaded config there.
        setStatic(StartPagerFragment.class, "mConfig", null);
    }

    @After
    public void stopBackend() {
        // Stopping frees the port for the next test's startBackend.
        backend.stop();
    }

    /** Leaves the seed's user signed in, as a login would (BaseFragment.sharedSaveUser). */
    protected void signIn(String userId) {
        JsonObject user = backend.find("users", userId);
        PrefManager prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putSharedString(PrefManager.KEY_ACCESS_TOKEN, user.get("accesstoken").getAsString());
        prefs.putSharedString(PrefManager.KEY_PROFILE_ID, userId);
        prefs.putSharedString(PrefManager.KEY_PROFILE_FNAME, user.get("fname").getAsString());
        prefs.putSharedString(PrefManager.KEY_PROFILE_LNAME, user.get("lname").getAsString());
        prefs.putSharedString(PrefManager.KEY_PROFILE_EMAIL, user.get("email").getAsString());
        prefs.putSharedString(PrefManager.KEY_PROFILE_PHONE, user.get("phone").getAsString());
        prefs.putSharedString(PrefManager.KEY_USER_TYPE, user.get("usertype").getAsString());
        String companyId = user.get("companyid").getAsString();
        prefs.putSharedString(PrefManager.KEY_COMPANY_ID, companyId);
        prefs.putSharedString(PrefManager.KEY_COMPANY_NAME, backend.find("companies", companyId).get("name").getAsString());
        // The companies list is built by AccountRoutes.companiesOf with server_url as its base and
        // stored in its toString form.
        prefs.putSharedString(PrefManager.KEY_COMPANIES, AccountRoutes.companiesOf(backend, user,
                RuntimeEnvironment.getApplication().getString(R.string.server_url)).toString());
    }

    /**
     * Only the port of the configured URL reaches the server; a URL without an explicit port gives
     * -1 from Uri.getPort.
     */
    public static BackendServer startBackend(String seedFile) throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        return BackendServer.start(Uri.parse(url).getPort(), seedFile);
    }

    /** Runs the main looper until the condition holds, letting the backend's replies arrive. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 30 s. Each round first idles the main looper so posted callbacks run,
        // then checks the condition, so a condition met on the last round still passes.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The short sleep gives the backend's threads time to answer between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Static fields only: set(null, ...) targets the class itself, and setAccessible opens private
     * fields.
     */
    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}

/*
 * Tests how the app reads the install referrer at startup and sends its client id to analytics.
 * Each test registers a system package with a bindable referrer service answering a fixed referrer
 * string and counting requests. A shadow of FirebaseAnalytics records every user property instead
 * of sending it. startApp runs the referrer setup and opens the main screen, and running it twice
 * checks that the referrer is asked once and the property sent once.
 */
package com.drametia.clgsgdr.installReferrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.drametia.clgsgdr.main.ActionsTest.close;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.content.IntentFilter;

import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.utils.Utils;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReferrerTest.ShadowFirebaseAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class ReferrerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stand-in for the Play Store's install referrer service. */
    private static class PlayStore extends IGetInstallReferrerService.Stub {
        private final String referrer;
        /**
         * Counts requests to the service, so tests can check the referrer is read once.
         */
        private int asked;

        PlayStore(String referrer) {
            this.referrer = referrer;
        }

        @Override
        public Bundle a(Bundle request) {
            asked++;
            Bundle answer = new Bundle();
            answer.putString("install_referrer", referrer);
            return answer;
        }
    }

    private PlayStore installPlayStore(String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        // Marked as a system app with a system path, so it looks like the preinstalled store.
        store.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        store.applicationInfo.sourceDir = store.applicationInfo.publicSourceDir = "/system/priv-app/Phonesky/Phonesky.apk";
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // The intent filter lets a bind with this action resolve to the service, and the binding
        // hands back the PlayStore binder.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        PlayStore playStore = new PlayStore(referrer);
        shadowOf(app).setComponentNameAndServiceForBindService(service, playStore);
        return playStore;
    }

    /** Records the user properties the app hands to Firebase Analytics, whose data collection is off here. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * Static so the shadow instances and the tests share one list; setUp clears it before each
         * test.
         */
        static final List<String> userProperties = new ArrayList<>();

        @Implementation
        protected void setUserProperty(String name, String value) {
            userProperties.add(name + "=" + value);
        }
    }

    @Before
    public void setUp() {
        ShadowFirebaseAnalytics.userProperties.clear();
    }

    /** Reads the referrer as Application.onCreate does, then starts the main screen. */
    private void startApp() throws InterruptedException {
        Referrer.getInstance().init(app);
        // Idling the main looper lets the service connection and referrer callbacks run before the
        // activity starts.
        shadowOf(Looper.getMainLooper()).idle();
        close(Robolectric.buildActivity(ActivityMain.class).setup());
    }

    @Test
    public void clientIdOfTheInstallReferrerIsSentOnceAsAffId() throws Exception {
        PlayStore playStore = installPlayStore("utm_source=partner&client_id=client-7");
        startApp();

        assertEquals("client-7", Referrer.getInstance().getClientId());
        assertEquals(Collections.singletonList("aff_id=client-7"), ShadowFirebaseAnalytics.userProperties);
        // The sent flag stays set, so later starts skip sending.
        assertTrue(Utils.isRefSendToAnalytic(app));

        // a later start neither asks again nor sends again
        startApp();
        assertEquals(1, playStore.asked);
        assertEquals(Collections.singletonList("aff_id=client-7"), ShadowFirebaseAnalytics.userProperties);
    }

    @Test
    public void installWithoutClientIdSendsNothing() throws Exception {
        PlayStore playStore = installPlayStore("utm_source=google-play&utm_medium=organic");
        startApp();
        startApp();

        // Even with no client id to send, the referrer is asked only once across both starts.
        assertEquals(1, playStore.asked);
        assertNull(Referrer.getInstance().getClientId());
        assertTrue(ShadowFirebaseAnalytics.userProperties.isEmpty());
        assertFalse(Utils.isRefSendToAnalytic(app));
    }
}

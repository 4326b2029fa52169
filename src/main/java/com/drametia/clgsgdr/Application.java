/*
 * Sets up process-wide services once when the app process starts. It initialises the install
 * referrer and WorkManager, caches the package and app names in static fields, and opens the
 * clipboard database, which other code reads through getDatabase(). It then starts crash
 * reporting, analytics with push tracking, and the info notification service. Before any of this,
 * attachBaseContext installs MultiDex, and the static fields stay null until onCreate has run.
 */
package com.drametia.clgsgdr;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.drametia.clgsgdr.data.dao.ClipboardMessageDatabase;
import com.drametia.clgsgdr.installReferrer.Referrer;
import com.drametia.clgsgdr.utils.ShutdownReceiver;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

import io.fabric.sdk.android.Fabric;

public class Application  extends android.app.Application  {

    static {
        // Runs once when the class loads, before any activity inflates layouts, so AppCompat can
        // load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static final String PREFERENCES = "procleaner.junk.preferences";

    /**
     * Set in onCreate; getDatabase() returns null if it is called before then.
     */
    private static ClipboardMessageDatabase database;
    public static String appName;
    public static String packageName;


    public static final String YANDEX_METRICA_ID = "YOUR_YANDEX_METRICA_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        Referrer.getInstance().init(this);
        // Sets up WorkManager by hand with verbose logging; WorkManager allows this only once per
        // process.
        WorkManager.initialize(this, new Configuration.Builder().setMinimumLoggingLevel(Log.VERBOSE).build());
        packageName = getApplicationContext().getPackageName();
        appName = getString(R.string.app_name);
        database = ClipboardMessageDatabase.getDatabase(this);

        //region Yandex metrika
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build(), new Crashlytics());

        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(YANDEX_METRICA_ID);
        YandexMetricaConfig config = configBuilder.build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this); // Включение отслеживания активности

        YandexMetricaPush.init(getApplicationContext()); // Включение отслеживания push-уведомлений
        //endregion

        ShutdownReceiver.startInfoNotificationService(getBaseContext());
    }

    public static ClipboardMessageDatabase getDatabase(){
        return database;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded during startup.
        MultiDex.install(this);
    }

}

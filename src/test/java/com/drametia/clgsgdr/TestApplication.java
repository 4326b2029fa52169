package com.drametia.clgsgdr;

import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;

/**
 * The app's Application for Robolectric (robolectric.properties): the host builds a new Application for every
 * test in one process, so WorkManager, which Application initialises itself, is forgotten before the real onCreate.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        try {
            // WorkManager's static instances still point at the previous test's Application.
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the run here instead of leaving a stale WorkManager.
            throw new IllegalStateException(e);
        }
        // This must come after the clearing so the app's own initialisation creates a fresh
        // instance.
        super.onCreate();
    }
}

/*
 * Reads the client_id query parameter from the Play install referrer and keeps it in the app's
 * shared preferences, where getClientId reads it. A read flag, written in the same edit as the id,
 * makes later init calls return without connecting.
 */
package com.drametia.clgsgdr.installReferrer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;

/**
 * Reads the Play install referrer once and keeps its client id in the preferences.
 */
public class Referrer {

    private static final String CLIENT_ID_PARAM = "client_id";
    private static final String CLIENT_ID_KEY = "install_referrer_client_id";
    private static final String IS_REFERRER_READ_KEY = "is_install_referrer_read";

    /**
     * Eagerly created singleton whose context stays null until init, so getClientId before init
     * throws NullPointerException.
     */
    private static final Referrer instance = new Referrer();

    private Context context;

    public static Referrer getInstance() {
        return instance;
    }

    private Referrer() {
    }

    public void init(Context context) {
        // The application context is stored so the long-lived singleton holds no reference to an
        // Activity.
        this.context = context.getApplicationContext();

        if (getPreferences().getBoolean(IS_REFERRER_READ_KEY, false)) {
            return;
        }

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this.context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // On any other response code nothing is saved and the flag stays unset, so the
                // next init connects again; the same holds when a RemoteException is thrown.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                        // The "?" prefix makes Uri parse the referrer string as a query, e.g.
                        // "utm_source=x&client_id=42" gives "42"; a referrer without client_id
                        // saves null but still sets the read flag.
                        saveClientId(Uri.parse("?" + referrer).getQueryParameter(CLIENT_ID_PARAM));
                    } catch (RemoteException e) {
                        Logger.get().writeLog(Referrer.this, LogLevel.ERROR, e);
                    }
                }

                // The connection is ended after this single read, whether or not the read
                // succeeded.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * @return the client id of the install referrer, or null if it isn't known
     */
    @Nullable
    public String getClientId() {
        return getPreferences().getString(CLIENT_ID_KEY, null);
    }

    /**
     * Writing the id and the flag in one edit keeps the flag from being set without an id attempt;
     * apply writes to disk asynchronously.
     */
    private void saveClientId(@Nullable String clientId) {
        getPreferences().edit()
                .putString(CLIENT_ID_KEY, clientId)
                .putBoolean(IS_REFERRER_READ_KEY, true)
                .apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(Application.PREFERENCES, Context.MODE_PRIVATE);
    }
}

/*
 * Shows a splash screen with a pulsing title and a playing icon animation while an interstitial ad
 * is preloaded and shown, then opens the main activity. The ad callback drives navigation. Once
 * showInterstitial calls back, startMainActivity builds the next intent. It forwards the launch
 * intent's action when that action is one of the known notification or receiver actions, and the
 * splash finishes.
 */
package com.drametia.clgsgdr.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADLoader;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.chargingState.PowerConnectionReceiver;
import com.drametia.clgsgdr.main.reminder.ReminderNotification;
import com.drametia.clgsgdr.notificationCleaner.CleanerNotification;
import com.drametia.clgsgdr.utils.LocaleHelper;

public class SplashScreen extends AppCompatActivity {

    private TextView splashTitle;
    private Animation splashAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocaleHelper.onAttach(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        // Hides the navigation bar for the splash; with only this flag set, the bar comes back as
        // soon as the user touches the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        ADLoader adLoader = new ADLoader(this, ADMobID.ON_START);
        // Preload is requested first so the ad request is already under way when showInterstitial
        // is called below.
        adLoader.preloadInterstitial();

        startAnimations();

        // The completed flag is ignored: the main activity opens whenever the callback fires,
        // whatever the ad outcome.
        adLoader.showInterstitial(completed -> startMainActivity());

        LottieAnimationView animIcon = findViewById(R.id.animIcon);
        animIcon.playAnimation();
    }

    private void startAnimations() {
        // Fades from transparent to opaque in 500 ms after a 60 ms delay, then REVERSE with
        // INFINITE repeats fades it back out, so the title pulses with a full cycle of 1000 ms
        // until cleared.
        splashAnimation = new AlphaAnimation(0.0f, 1.0f);
        splashTitle = findViewById(R.id.splashScreenTitle);

        splashAnimation.setDuration(500);
        splashAnimation.setStartOffset(60);
        splashAnimation.setRepeatMode(Animation.REVERSE);
        splashAnimation.setRepeatCount(Animation.INFINITE);

        splashTitle.startAnimation(splashAnimation);
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The enum value is only used as a match marker. When the action is one of the six known
        // ones, the original action string, not the enum, is copied onto the new intent, so
        // ActivityMain has to map the string itself. Any other action is dropped.
        StartupAction startupAction = null;
        Intent currentIntent = getIntent();
        if(currentIntent != null && currentIntent.getAction() != null) {
            switch (currentIntent.getAction()) {
                case ReminderNotification.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_DUPLICATED_PHOTOS;
                    break;
                case ReminderNotification.LARGE_FILES_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_LARGE_FILES;
                    break;
                case ReminderNotification.JUNK_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_JUNK_CLEANER;
                    break;
                case ReminderNotification.CPU_COOLER_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_CPU_COOLER;
                    break;
                case PowerConnectionReceiver.BATTERY_SAVER_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_BATTERY_SAVER;
                    break;
                case CleanerNotification.CLEAR_NOTIFICATIONS_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_NOTIFICATION_CLEANER;
                    break;
            }

            if(startupAction != null)
                intent.setAction(currentIntent.getAction());
        }

        startActivity(intent);

        // Finishing removes the splash from the back stack, so Back from the main activity does
        // not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The title animation repeats forever, so it is cleared and cancelled here so it does not
        // keep running on the destroyed view.
        if(splashTitle != null)
            splashTitle.clearAnimation();

        if(splashAnimation != null) {
            splashAnimation.cancel();
            splashAnimation = null;
        }

        super.onDestroy();
    }
}

/*
 * Hosts the app's three bottom-navigation tabs (main, favourite tools, user) in a pager and routes
 * launch intents to them. onCreate builds the pager, keeps the bottom bar and pager in step
 * through two listeners that share selectedMenuItemId, requests storage permission and reads the
 * starting intent. onNewIntent sends later intents through the same checkStartAction, which hands
 * the target tab fragment a StartupAction. Back presses go through popBackIfNeeded, which first
 * unwinds the current tab's child stack and otherwise asks for a second press or shows an exit
 * modal, depending on whether the main tab reports full optimisation. A process-wide
 * uncaught-exception handler is installed once to log crashes before delegating.
 */
package com.drametia.clgsgdr.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.ViewModels.ResultCodes;
import com.drametia.clgsgdr.ViewModels.SharedExitViewModel;
import com.drametia.clgsgdr.allowAccess.AllowAccessFragment;
import com.drametia.clgsgdr.chargingState.PowerConnectionReceiver;
import com.drametia.clgsgdr.clipboardMessage.ClipboardMessageFragment;
import com.drametia.clgsgdr.favouriteTools.FavouriteToolsFragment;
import com.drametia.clgsgdr.favouriteTools.appManager.AppManagerFragment;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapperCompletion;
import com.drametia.clgsgdr.fragmentWrapper.OopsExitModal;
import com.drametia.clgsgdr.fragmentWrapper.OopsExitModalData;
import com.drametia.clgsgdr.installReferrer.Referrer;
import com.drametia.clgsgdr.logger.Event;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.main.reminder.ReminderNotification;
import com.drametia.clgsgdr.main.reminder.ReminderService;
import com.drametia.clgsgdr.notificationCleaner.CleanerNotification;
import com.drametia.clgsgdr.speedBooster.SpeedBoosterFragment;
import com.drametia.clgsgdr.utils.LocaleHelper;
import com.drametia.clgsgdr.utils.Utils;
import com.drametia.clgsgdr.utils.customUI.TabPager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityMain extends AppCompatActivity {

    /**
     * Request code for the storage prompt issued at launch. Its result only hides the permission
     * view and shows the pager, whatever was granted.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Window in milliseconds after the "press again" toast during which a second back press
     * finishes the activity.
     */
    private static final int EXIT_BUTTON_TIMEOUT = 2000;
    /**
     * Static, so the handler is installed once per process even when the activity is recreated.
     */
    private static final AtomicBoolean exceptionCatcherStarted = new AtomicBoolean(false);

    private BottomNavigationView bottomNavigationView;
    /**
     * Menu id of the tab on screen. Both the bottom-bar listener and the page listener write it,
     * so a repeated tap on the current tab can be recognised.
     */
    private AtomicInteger selectedMenuItemId;
    private TabPager pager;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Indexed by NavigationFragments ordinal. The order must match the pager positions and the
     * bottom menu item order, because onPageSelected maps a position to a menu item by index.
     */
    private List<NavigationFragment> navigationFragments = new ArrayList<>();

    /**
     * Set when the "press again to exit" toast is shown and cleared by a delayed task; while it is
     * set, the next system back returns false and the activity finishes.
     */
    private AtomicBoolean isExitConfirmed = new AtomicBoolean(false);
    /**
     * Marks the exit modal as shown. It is set when the modal opens and cleared only when the
     * shared exit view model reports RESULT_OK.
     */
    private AtomicBoolean showExitModal = new AtomicBoolean(false);
    private LinearLayout permissionRequestView;

    /**
     * Creates fresh tab fragments with the activity. After recreation, onCreate swaps them for the
     * instances the fragment manager restored.
     */
    public ActivityMain() {
        navigationFragments.add(NavigationFragments.MAIN.ordinal(), new NavigationFragment(new MainFragment(), R.id.main));
        navigationFragments.add(NavigationFragments.FAVOURITE.ordinal(), new NavigationFragment(new FavouriteToolsFragment(), R.id.favourite));
        navigationFragments.add(NavigationFragments.USER.ordinal(), new NavigationFragment(new UserFragment(), R.id.user));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.onAttach(ActivityMain.this);
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, initializationStatus -> {});

        // Installed early, so exceptions thrown later in this method are written to the log file.
        startExceptionCatcher();

        //Starting reminder service
        new ReminderService(this).start();

        setContentView(R.layout.main_activity);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.permissionRequestView = findViewById(R.id.permissionsRequest);
        View button = findViewById(R.id.requestPermissionButton);

        button.setOnClickListener(view -> checkPermissions());

        pager = findViewById(R.id.menuLayout);
        // With three pages, a limit of two keeps every tab fragment alive whichever tab is shown.
        pager.setOffscreenPageLimit(2);
        // Only the visible tab is resumed; offscreen tabs are kept at the started state.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Log.d("ActivityMain", "getItem: " + navigationFragments.get(position).getFragment());
                return navigationFragments.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return navigationFragments.size();
            }
        });

        // On recreation the fragment manager already holds the old tab fragments, and
        // instantiateItem returns those restored instances. The list is rebuilt from them so later
        // lookups reach the attached fragments, not the unattached ones made in the constructor.
        // The count check guards the three fixed indices used below.
        if (savedInstanceState != null && pager.getAdapter() != null && pager.getAdapter().getCount() >= 3) {
            navigationFragments.clear();
            navigationFragments.add(NavigationFragments.MAIN.ordinal(), new NavigationFragment((Fragment) pager.getAdapter().instantiateItem(pager, NavigationFragments.MAIN.ordinal()), R.id.main));
            navigationFragments.add(NavigationFragments.FAVOURITE.ordinal(), new NavigationFragment((Fragment) pager.getAdapter().instantiateItem(pager, NavigationFragments.FAVOURITE.ordinal()), R.id.favourite));
            navigationFragments.add(NavigationFragments.USER.ordinal(), new NavigationFragment((Fragment) pager.getAdapter().instantiateItem(pager, NavigationFragments.USER.ordinal()), R.id.user));
        }

        Log.d("ActivityMain", "onCreate: " + navigationFragments);

        // Starts on the first tab's menu id, matching the pager's initial position 0.
        selectedMenuItemId = new AtomicInteger(navigationFragments.get(0).getMenuId());

        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            // Tapping the already selected tab unwinds that tab's child stack like an in-app back,
            // with no toast or exit modal. Returning false leaves the selection unchanged.
            if (item.getItemId() == selectedMenuItemId.get()) {
                popBackIfNeeded(false);
                return  false;
            }

            selectedMenuItemId.set(item.getItemId());
            // Finds the pager position whose entry owns the tapped menu id; for example,
            // R.id.favourite moves the pager to index 1.
            for (int i = 0; i < navigationFragments.size(); i++) {
                if (navigationFragments.get(i).getMenuId() == item.getItemId())
                {
                    pager.setCurrentItem(i);
                }
            }

            return true;
        });
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Depends on menu items being in the same order as navigationFragments. Swiping
                // thus keeps both the bar's checked item and selectedMenuItemId in sync.
                MenuItem menuItem = bottomNavigationView.getMenu().getItem(position);
                selectedMenuItemId.set(menuItem.getItemId());
                menuItem.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Requests storage access only when it is missing; the permission view is hidden
        // immediately in either case.
        this.checkPermissions();

        YandexMetrica.reportEvent("OpenApp");

        // Passing true skips the manual onAttach call, which is made only for intents delivered to
        // an already running activity.
        checkStartAction(getIntent(), true);

        // Result of the exit modal. RESULT_OK clears showExitModal so a later back press can open
        // the modal again, and RESULT_CANCELED finishes the activity; null and other values are
        // ignored.
        SharedExitViewModel sharedExitViewModel = ViewModelProviders.of(this).get(SharedExitViewModel.class);
        sharedExitViewModel.getAppExit().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer appExit) {
                if (appExit != null) {
                    if (appExit == ResultCodes.RESULT_OK.ordinal()){
                        showExitModal.set(false);
                    } else if (appExit == ResultCodes.RESULT_CANCELED.ordinal()){
                        finish();
                    }
                }
            }
        });

        if (Utils.canRunInfoNotificationService(getApplicationContext())){
            Utils.startInfoNotificationService(getApplicationContext());
        }

        // Sends the referrer client id as the "aff_id" user property only once. The stored flag is
        // set only when an id exists, so later launches retry while it is still null.
        if (!Utils.isRefSendToAnalytic(getApplicationContext())){
            String clientId = Referrer.getInstance().getClientId();
            if (clientId != null){
                mFirebaseAnalytics.setUserProperty("aff_id", clientId);
                Utils.setRefSendToAnalytic(getApplicationContext(), true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mFirebaseAnalytics = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents that reach the running activity take the same routing, but the target fragment
        // is also notified by hand.
        checkStartAction(intent, false);
        Log.d("ActivityMain", "onNewIntent: " + intent);
    }

    @Override
    public void onBackPressed() {
        // popBackIfNeeded returns false when this is not the task root or nothing is left to
        // unwind and exit is confirmed; the activity then finishes.
        if (!popBackIfNeeded(true)) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST_CODE: {
                this.permissionRequestView.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                return;
            }
            // Storage request started from AllowAccessFragment. If it is denied and no rationale
            // would be shown (the user chose not to be asked again), this app's system settings
            // page is opened so the permission can be granted there. An empty result, as from a
            // cancelled dialog, does nothing.
            case AllowAccessFragment.ALLOW_ACCESS_WRITE_EXT_STORAGE_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            // Results are forwarded only to the main tab's fragment, before the base class
            // dispatches them.
            Fragment fragment = navigationFragments.get(NavigationFragments.MAIN.ordinal()).fragment;
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Relaunches with the current intent, so checkStartAction routes that same action again in the
     * new instance.
     */
    public void restart(){
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Returns true when the back press was consumed. A task that is not the root always gets false
     * and finishes back to its caller. Otherwise, the current tab's child back stack is unwound
     * first. Only when that stack is empty does the exit logic run, and only a system back
     * (isSystemBack) shows the toast or modal.
     */
    private boolean popBackIfNeeded(boolean isSystemBack) {
        if (!isTaskRoot()) {
            return false;
        } else {
            Fragment fragment = navigationFragments.get(pager.getCurrentItem()).getFragment();

            // The child fragment manager of a fragment that is not added cannot be used, so the
            // press is consumed without any action.
            if (!fragment.isAdded()) {
                Logger.get().writeLog(this, LogLevel.WARNING, "Trying to pop back detached fragment");
                //crash protection
                return true;
            }

            if (fragment.getChildFragmentManager().getBackStackEntryCount() != 0) {
                // The top child sits in R.id.menuFrame. The two wrapper types perform their own
                // pop, while any other child pops the tab's child stack directly.
                Fragment childFragment = fragment.getChildFragmentManager().findFragmentById(R.id.menuFrame);
                if (childFragment != null && childFragment.isAdded()) {

                    if (childFragment instanceof FragmentWrapper) {
                        ((FragmentWrapper) childFragment).popBack();
                    } else if (childFragment instanceof FragmentWrapperCompletion) {
                        ((FragmentWrapperCompletion) childFragment).popBack();
                    } else {
                        fragment.getChildFragmentManager().popBackStack();
                    }
                    return true;
                } else {
                    // A non-empty stack whose top fragment is missing or detached returns false,
                    // so a system back finishes the activity.
                    Logger.get().writeLog(this, LogLevel.WARNING, "Trying to pop back detached fragment or fragment is undefined");
                    return false;
                }
            } else {
                if (isExitConfirmed.get()) {
                    return false;
                } else if (isSystemBack) {
                    // Casts the MAIN slot to MainFragment. Whether it reports full optimisation
                    // decides between the toast-and-second-press path and the modal.
                    MainFragment mainFragment = (MainFragment) navigationFragments.get(NavigationFragments.MAIN.ordinal()).fragment;
                    if (mainFragment.isFullyOptimized()) {
                        Toast.makeText(this, getString(R.string.exitRequest), Toast.LENGTH_SHORT).show();
                        isExitConfirmed.set(true);

                        // Copied into a final local for the lambda. compareAndSet clears the flag
                        // after 2000 ms only if it is still set, so a second press at 2500 ms
                        // shows the toast again instead of exiting.
                        final AtomicBoolean flag = isExitConfirmed;
                        new Handler().postDelayed(() -> flag.compareAndSet(true, false), EXIT_BUTTON_TIMEOUT);
                    }
                    else {
                        // The first press opens the modal. A further press while the modal is
                        // marked shown closes it if it is visible, and showExitModal stays set
                        // until the view model clears it.
                        if (showExitModal.getAndSet(true) == false) {
                            OopsExitModalData data = new OopsExitModalData(getString(R.string.oopsAppNotFullyOptimizedMsg),
                                    getString(R.string.oopsAppNotFullyOptimizedBtnOk),
                                    getString(R.string.oopsExitModalButtonCancel), OopsExitModal.OOPS_NOT_FULLY_OPTIMIZE);
                            showOopsExitModal(data);
                        }
                        else {
                            if (oopsExitModal != null)
                            {
                                if (oopsExitModal.isVisible()) {
                                    oopsExitModal.popBack();
                                }
                            }
                        }
                    }
                }
                // Every path with an empty stack and no confirmed exit consumes the press,
                // including isSystemBack false, which does nothing else.
                return true;
            }
        }
    }

    /**
     * The most recently created modal, kept so a repeated back press can close it.
     */
    private OopsExitModal oopsExitModal;
    private void showOopsExitModal(OopsExitModalData data){
        Bundle args = new Bundle();
        args.putString(OopsExitModal.MESSAGE, data.message);
        args.putString(OopsExitModal.BTN_OK_TITLE, data.okButtonTitle);
        args.putString(OopsExitModal.BTN_CANCEL_TITLE, data.cancelButtonTitle);
        args.putInt(OopsExitModal.MESSAGE_TYPE, data.messageType);

        oopsExitModal = new OopsExitModal();
        oopsExitModal.setArguments(args);

        // The modal is added over the whole activity layout and pushed on the activity back stack
        // under the completion tag. commitAllowingStateLoss lets it appear even after state has
        // been saved, but then it is not restored with that state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.activity_main, oopsExitModal);
        transaction.addToBackStack(FragmentWrapper.COMPLETION_FRAGMENT_TAG);
        transaction.commitAllowingStateLoss();
    }

    private void checkPermissions(){
        // Runtime permission prompts exist only from Android M onward; earlier versions grant
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST_CODE);
        }

        // Runs whether or not a request was made, so the pager appears before the user answers the
        // prompt.
        this.permissionRequestView.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }

    private void startExceptionCatcher(){
        // getAndSet makes installation one-time even if two activity instances reach this point
        // concurrently.
        if (exceptionCatcherStarted.getAndSet(true)) {
            return;
        }
        // The previous default handler is called after logging, so existing crash handling still
        // runs. Without one, the process exits with status 2.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Used as the log requester, so the log line names the application context's class rather
        // than this activity's.
        final Context context = getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            Logger.get().writeLog(context, LogLevel.UNCAUGHT, e);

            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                System.exit(2);
            }
        });
    }

    private void handlePayload(Intent intent) {
        // Push-open intents may carry this payload. A non-empty payload is logged at INFO and
        // counted as a Yandex Metrica event; a missing or empty one is ignored.
        String payload = intent.getStringExtra(".extra.payload");
        if (!TextUtils.isEmpty(payload)) {
            Logger.get().writeLog(ActivityMain.class, LogLevel.INFO, payload);
            YandexMetrica.reportEvent("Handle payload");
        }
    }

    /**
     * Maps the intent action to a StartupAction for one tab: settings goes to the user tab, every
     * other known action goes to main. It selects that tab in the bottom bar, reports a named
     * Yandex Metrica event for every action except settings, and logs NOTIFICATION_TAPPED for the
     * four reminder notifications. A null intent, null action or unknown action changes nothing.
     */
    private void checkStartAction(@Nullable final Intent intent, final boolean isOnCreate) {
        StartupAction startupAction = null;
        int navigationFragmentIndex = NavigationFragments.MAIN.ordinal();
        Event event = null;
        // The push-open action matches no case below and falls through to default, so it only has
        // its payload handled here.
        if (intent != null && "com.yandex.metrica.push.action.OPEN".equals(intent.getAction())) {
            this.handlePayload(intent);
        }

        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ReminderNotification.JUNK_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_JUNK_CLEANER;
                    event = Event.NOTIFICATION_TAPPED;
                    YandexMetrica.reportEvent("ClickJunkNotifications");
                    // Setting the selected item goes through the bar listener, which moves the
                    // pager to the same tab.
                    bottomNavigationView.setSelectedItemId(R.id.main);
                    break;
                case ReminderNotification.LARGE_FILES_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_LARGE_FILES;
                    event = Event.NOTIFICATION_TAPPED;
                    YandexMetrica.reportEvent("ClickLargeFilesNotifications");
                    bottomNavigationView.setSelectedItemId(R.id.main);
                    break;
                case ReminderNotification.CPU_COOLER_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_CPU_COOLER;
                    event = Event.NOTIFICATION_TAPPED;
                    YandexMetrica.reportEvent("ClickCoolerNotifications");
                    bottomNavigationView.setSelectedItemId(R.id.main);
                    break;
                // Charging and other non-reminder actions set no Event, so only Yandex Metrica
                // records the tap.
                case PowerConnectionReceiver.BATTERY_SAVER_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_BATTERY_SAVER;
                    YandexMetrica.reportEvent("ClickOptimizeChargingDialog");
                    bottomNavigationView.setSelectedItemId(R.id.main);
                    break;
                case ReminderNotification.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_DUPLICATED_PHOTOS;
                    event = Event.NOTIFICATION_TAPPED;
                    YandexMetrica.reportEvent("ClickDuplicatedPhotosNotifications");
                    bottomNavigationView.setSelectedItemId(R.id.main);
                    break;
                case SpeedBoosterFragment.SPEED_BOOSTER_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_SPEED_BOOSTER;
                    YandexMetrica.reportEvent("ClickSpeedBoosterNotification");
                    bottomNavigationView.setSelectedItemId(R.id.main);
                    break;
                case AppManagerFragment.APP_MANAGER_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_APP_MANAGER;
                    YandexMetrica.reportEvent("ClickAppManagerNotification");
                    bottomNavigationView.setSelectedItemId(R.id.main);
                    break;
                case ClipboardMessageFragment.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_CLIPBOARD_MANAGER;
                    YandexMetrica.reportEvent("ClickClipboardNotification");
                    bottomNavigationView.setSelectedItemId(R.id.main);
                    break;
                case CleanerNotification.CLEAR_NOTIFICATIONS_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_NOTIFICATION_CLEANER;
                    YandexMetrica.reportEvent("ClickClearNotifications");
                    bottomNavigationView.setSelectedItemId(R.id.main);
                    break;
                // The only action routed to the user tab instead of main.
                case "procleaner.SETTINGS_ACTION_TYPE":
                    navigationFragmentIndex = NavigationFragments.USER.ordinal();
                    startupAction = StartupAction.OPEN_SETTINGS;
                    bottomNavigationView.setSelectedItemId(R.id.user);
                    break;
                default:
                    break;
            }

            // The cast requires the target tab fragment to implement IFragmentActionListener. The
            // Event is logged only when an action was matched.
            if (startupAction != null) {
                ((IFragmentActionListener)navigationFragments.get(navigationFragmentIndex).fragment).setStartupAction(startupAction);
                if (event != null) {
                    Logger.get().writeEvent(this, event);
                }
            }

            // Only for intents reaching an existing activity; during onCreate the pager attaches
            // the fragments itself.
            if (!isOnCreate) {
                navigationFragments.get(navigationFragmentIndex).fragment.onAttach(getBaseContext());
            }
        }
    }

    /**
     * Each ordinal doubles as a pager position and an index into navigationFragments.
     */
    private enum NavigationFragments {
        MAIN,
        FAVOURITE,
        USER
    }

    /**
     * Pairs a tab fragment with the id of its bottom-menu item.
     */
    private class NavigationFragment {
        private final Fragment fragment;
        private final int menuId;

        NavigationFragment(Fragment fragment, int menuId) {
            this.fragment = fragment;
            this.menuId = menuId;
        }

        Fragment getFragment() {
            return fragment;
        }

        int getMenuId() {
            return menuId;
        }
    }
}

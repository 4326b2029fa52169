/*
 * Shows the notifications captured by NotificationListener as a swipeable list and lets the user
 * delete them one at a time or in bulk. On view creation it registers NotificationsReceiver and
 * then calls scan(). The scan sends a GET_ALL broadcast and blocks its executor on a semaphore.
 * The receiver releases that semaphore after reloading the stored notifications from
 * SharedPreferences. The scan then turns each record into a list element, skipping this app's own
 * records and non-cancellable ones. A swipe or clean() sends REMOVE broadcasts through
 * deleteElementNotification and refreshes the cleaner notification, and clean() then shows a
 * completion fragment.
 */
package com.drametia.clgsgdr.notificationCleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.fragmentWrapper.FragmentExecutor;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.main.userMenu.settings.SettingsFragment;
import com.drametia.clgsgdr.optimizableElements.IOptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableLinearElementsAdapter;
import com.drametia.clgsgdr.utils.Constants;
import com.drametia.clgsgdr.utils.OptimizerUtils;
import com.drametia.clgsgdr.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("NullableProblems")
public class NotificationCleanerFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    /**
     * Preferences file used only to remember when the last interstitial was allowed.
     */
    private static final String NOTIFICATIONS_PREFS_STORAGE = "procleaner.notification_cleaner.preferences";
    private static final String NOTIFICATIONS_PREFS_AD_KEY = "lastAdPresentingTime";
    /**
     * 43,200,000 ms is 12 hours, the minimum gap between two allowed interstitials.
     */
    private static final long AD_TIMEOUT = 43200000;
    private NotificationsReceiver receiver = new NotificationsReceiver();
    /**
     * Starts with zero permits, so tryAcquire in scan blocks until NotificationsReceiver releases
     * one after handling a GET_ALL response.
     */
    private Semaphore notificationsScannerSemaphore = new Semaphore(0);
    /**
     * Filled by NotificationsReceiver and read by the scanning executor; volatile keeps the
     * reference visible across threads.
     */
    private volatile List<Notification> notifications = new ArrayList<>();

    public NotificationCleanerFragment() {
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the same call that clean() makes, so simply opening the screen also counts as a
        // check.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.NOTIFICATIONS_CLEANER);
        View view = inflater.inflate(R.layout.notification_cleaner_fragment, container, false);

        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());
        view.findViewById(R.id.settingsButton).setOnClickListener(v -> openFragment(getChildFragmentManager(), new SettingsFragment()));

        elementsAdapter = new OptimizableLinearElementsAdapter(this, Arrays.asList(1, 3));
        elementsList = view.findViewById(R.id.notificationsList);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.setAdapter(elementsAdapter);
        elementsView = elementsList;

        // Drag flags are 0 and swipe flags are both directions, so items can only be swiped away,
        // never reordered.
        ItemTouchHelper.SimpleCallback swipeHandler = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The element is looked up by adapter position before removal, because the
                // position is no longer valid once the item is removed.
                OptimizableElement element = elementsAdapter.getElementAt(viewHolder.getAdapterPosition());
                // The removal is broadcast first, then the row is dropped, and then the cleaner
                // notification and the empty or list layout are refreshed.
                deleteElementNotification(element);
                elementsAdapter.removeItem(element);
                updateNotification();
                setWorkingLayout();
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(elementsList);

        elementsEmptyView = view.findViewById(R.id.notificationsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);
        cleanButton = view.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(v -> clean());

        // Must be registered before scan() sends GET_ALL, or the response could be missed.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. It is unregistered in the
        // scan's finally block.
        ContextCompat.registerReceiver(getContext().getApplicationContext(), receiver, new IntentFilter(NotificationListener.NOTIFICATION_EXECUTOR_RESPONSE), ContextCompat.RECEIVER_NOT_EXPORTED);


        // Only a prompt is shown here; the scan below runs whether or not access has been granted.
        if (!NotificationUtils.hasNotificationsPermissions(getContext())) {
            NotificationUtils.showPermissionsDialog(getContext());
        }

        scan();
        onLoaded();

        return view;
    }

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.NOTIFICATION_CLEANER;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.NOTIFICATIONS_CLEANER_NATIVE;
    }

    @Override
    protected boolean isCleanOnImmediateStartup() {
        return false;
    }

    @Override
    protected void onRuntimeModeSet(String runtimeMode) {
    }

    @Override
    public String getBoostTitle(Context context) {
        return context.getString(R.string.notificationCleanerBoostTitle);
    }

    @Override
    protected boolean isInterstitialAllowed() {
        // Allowed when nothing is stored (0) or when more than 12 hours have passed. An allowed
        // call stores the current time. Example: last stored at T, a call at T+6h returns false
        // and stores nothing, and a call at T+13h returns true and resets the stored time to
        // T+13h.
        SharedPreferences prefs = getContext().getSharedPreferences(NOTIFICATIONS_PREFS_STORAGE, Context.MODE_PRIVATE);
        long lastAdTime = prefs.getLong(NOTIFICATIONS_PREFS_AD_KEY, 0);

        boolean allow = lastAdTime == 0 || System.currentTimeMillis() > (lastAdTime + AD_TIMEOUT);

        if (allow) {
            SharedPreferences.Editor editor = getContext().getSharedPreferences(NOTIFICATIONS_PREFS_STORAGE, Context.MODE_PRIVATE).edit();
            editor.remove(NOTIFICATIONS_PREFS_AD_KEY);
            editor.putLong(NOTIFICATIONS_PREFS_AD_KEY, System.currentTimeMillis());
            editor.apply();
        }

        return allow;
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
        PackageManager manager = getContext().getPackageManager();

        // The element carrying this app's package is the first-run tip, so clicking it opens
        // nothing.
        if (element != null && element.packageName != null) {
            if (element.packageName.equals(Application.packageName)) {
                return;
            }
        }

        // getLaunchIntentForPackage returns null for packages without a launcher activity; in that
        // case the click does nothing.
        Intent intent = manager.getLaunchIntentForPackage(element.packageName);

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
    }

    /**
     * The first-run tip exists only in this list, so deleting it calls
     * CleanerNotification.setFirstRun and returns without sending a broadcast.
     */
    private void deleteElementNotification(OptimizableElement element) {
        if (element.packageName != null) {
            if (element.packageName.equals(Application.packageName)) {
                CleanerNotification.setFirstRun(getContext());
                return;
            }
        }

        // NotificationListenerExecutor handles this intent. The Notification parcel is taken from
        // element.object, and setPackage keeps the broadcast inside this app.
        Intent intent = new Intent(NotificationListener.NOTIFICATION_EXECUTOR_EVENT);
        intent.putExtra(NotificationListener.NOTIFICATION_EVENT_ACTION, NotificationListener.NotificationAction.REMOVE.get());
        intent.putExtra(NotificationListener.NOTIFICATION_EXECUTOR_EVENT_REMOVE_NOTIFICATION, element.object);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    private void updateNotification() {
         // A null notification with the EMPTY action, as used after every removal in this file.
         CleanerNotification.updateNotification(getContext(), null, CleanerNotification.NotificationAction.EMPTY);
    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {

            @Override
            public void onPreExecute() {
                // Clears the adapter and the list before the request, so a rescan never shows
                // stale rows.
                elementsAdapter.clear();

                if (notifications != null) {
                    notifications.clear();
                }
            }

            @Override
            public void onExecute() {
                // Asks the listener to re-run its posting logic over all active notifications; the
                // listener replies with NOTIFICATION_EXECUTOR_RESPONSE.
                Intent intent = new Intent(NotificationListener.NOTIFICATION_EXECUTOR_EVENT);
                intent.putExtra(NotificationListener.NOTIFICATION_EVENT_ACTION, NotificationListener.NotificationAction.GET_ALL.get());
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);

                try {
                    // Waits at most 5 seconds. The result is not checked, so after a timeout the
                    // scan carries on with whatever the list holds at that point.
                    notificationsScannerSemaphore.tryAcquire(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                } finally {
                    // Runs after success, timeout or interruption alike. The receiver is
                    // unregistered here, so responses that arrive later no longer reach this
                    // fragment.
                    getContext().getApplicationContext().unregisterReceiver(receiver);
                    notificationsScannerSemaphore.drainPermits();
                }

                if (notifications == null) {
                    return;
                }

                // The tip row uses this app's package name and a null object, which is how the
                // click, swipe and clean paths recognize it.
                if (CleanerNotification.isFirstRun(getContext())) {
                    OptimizableElement firstRunNotification = new OptimizableElement(
                            ContextCompat.getDrawable(getContext(), R.mipmap.ic_launcher),
                            Application.appName,
                            getResources().getString(R.string.junkCleanNotificationFirstRun),
                            Application.packageName, null, 0, true);

                    elementsAdapter.addItem(firstRunNotification);
                }

                PackageManager manager = getContext().getPackageManager();

                // getApplicationInfo throws NameNotFoundException for packages that are not
                // installed; such records are logged and skipped. The interruption check runs
                // after every record.
                for (Notification notification : notifications) {
                    try {
                        String packageName = notification.packageName;
                        ApplicationInfo info = manager.getApplicationInfo(packageName, 0);

                        if (packageName.equals(Application.packageName) || !notification.isCancellable) {
                            continue;
                        }

                        // Uses the notification key as the element id on API 20 and above, and the
                        // uid below that.
                        OptimizableElement element = new OptimizableElement(
                                Utils.getPackageLogo(manager, info),
                                info.loadLabel(manager).toString(),
                                notification.data, packageName,
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? notification.key : notification.uid, 0,
                                notification, true);

                        elementsAdapter.addItem(element);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.get().writeLog(this, LogLevel.ERROR, e);
                    }

                    if (isInterrupted()) {
                        break;
                    }
                }

                updateNotification();
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // Same check bookkeeping as in onCreateView, followed by an analytics event for the clean
        // action.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.NOTIFICATIONS_CLEANER);
        YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.NOTIFICATION_CLEANER_PARAM);

        cleaningExecutor = new FragmentExecutor() {

            @Override
            public void onExecute() {
                // Each element's isChecked flag is tested again. The first-run tip is marked here
                // and again inside deleteElementNotification, which also skips the broadcast for
                // it.
                List<OptimizableElement> elements = elementsAdapter.getSelectedElements();

                for (OptimizableElement element : elements) {
                    if (element.isChecked) {
                        if (element.packageName != null) {
                            if (element.packageName.equals(Application.packageName)) {
                                CleanerNotification.setFirstRun(getContext());
                            }
                        }

                        deleteElementNotification(element);
                    }

                    if (isInterrupted()) {
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Adds the completion view over R.id.menuFrame and puts it on the back stack.
                // commitAllowingStateLoss lets the commit go ahead even if the state has already
                // been saved.
                updateNotification();

                NotificationCleanerCompletionFragmentView view = new NotificationCleanerCompletionFragmentView();
                view.setADBanner(completionAD.getBanner());

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.menuFrame, view);
                transaction.addToBackStack(view.getTag());
                transaction.commitAllowingStateLoss();
            }
        };

        startCleaning();

    }

    /**
     * Reloads the fragment's list from the listener's storage when the GET_ALL response arrives,
     * then wakes the waiting scan.
     */
    private class NotificationsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationListener.NotificationAction action = NotificationListener.NotificationAction.find(intent.getStringExtra(NotificationListener.NOTIFICATION_EVENT_ACTION));

            if (action == null) {
                return;
            }

            switch (action) {
                case GET_ALL:
                    // Each stored value is cast to a String and parsed as JSON. An entry that
                    // fails either step is logged and left out, while the rest are still loaded.
                    notifications.clear();

                    SharedPreferences preferences = context.getSharedPreferences(NotificationListener.NOTIFICATIONS_STORAGE_NAME, Context.MODE_PRIVATE);

                    for (Object value : preferences.getAll().values()) {
                        try {
                            notifications.add(Notification.getFromJSON((String) value));
                        } catch (Exception e) {
                            Logger.get().writeLog(this, LogLevel.ERROR, e);
                        }
                    }

                    // Released only on GET_ALL. An unknown or missing action returns early, so the
                    // scan waits out its timeout.
                    notificationsScannerSemaphore.release();
                    break;
            }
        }
    }
}

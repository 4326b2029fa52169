/*
 * Runs a scan-then-clean workflow on background threads for a list screen, with each pass driven
 * by a FragmentExecutor. In a pass, onPreExecute runs on the UI thread under the loading layout
 * and onExecute runs on the worker. The worker then sleeps until a minimum duration has passed,
 * and post-execute work updates the adapter and layout on the UI thread. Two semaphores keep
 * scanning and cleaning from overlapping and make onDestroy wait for a running pass before the
 * activity reference is dropped. Cleaning also shows an interstitial, stores the cleaning time in
 * default shared preferences under a per-subclass key, and may broadcast a reminder intent. Result
 * screens are added above this fragment in menuFrame.
 */
package com.drametia.clgsgdr.fragmentWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADLoader;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.allowAccess.AllowAccessFragment;
import com.drametia.clgsgdr.allowAccess.AllowAccessFragmentData;
import com.drametia.clgsgdr.logger.Event;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.main.reminder.INotificationData;
import com.drametia.clgsgdr.main.reminder.NotificationData;
import com.drametia.clgsgdr.main.reminder.ReminderService;

import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * T is the adapter type; subclasses must assign elementsAdapter and the views before any pass
 * runs, because the layout helpers dereference them without null checks.
 */
public abstract class FragmentWrapper<T extends RecyclerView.Adapter> extends Fragment
{
    /** Wrapper type constants */
    public static final String MODE_START_IMMEDIATE = "MODE_START_IMMEDIATE";
    public static final String RUNTIME_MODE = "RUNTIME_MODE";

    /**
     * Minimum time in milliseconds a pass appears to take; the worker sleeps off whatever part of
     * it onExecute did not use.
     */
    private static final long SCANNING_TIMEOUT = 1500;
    private static final long CLEANING_TIMEOUT = 1500;

    /** Constants */
    private static final String LAST_CLEANING_TIME_KEY = "fragmentLastCleaningTime";
    /**
     * Back-stack entry name used for every result screen added by the private
     * showCompletionFragment.
     */
    public static final String COMPLETION_FRAGMENT_TAG = "NotificationCleanerCompletionFragmentView";

    /** Back action */
    protected BackAction backAction = BackAction.POP_MAIN;

    /** Context */
    private Activity activity;

    /** Interfaces */
    protected Button cleanButton;
    protected RecyclerView elementsList;
    protected View loadingView;
    protected View elementsView;
    protected View elementsEmptyView;
    protected ADLoader completionAD;
    protected T elementsAdapter;

    /** Listener */
    private String fragmentTag;
    private IFragmentWrapperListener lifecycleListener;

    /** Executors */
    protected FragmentExecutor scanningExecutor;
    protected FragmentExecutor cleaningExecutor;

    /** Sync tools */
    private final Semaphore interruptingSemaphore = new Semaphore(1);
    /**
     * Each pass holds both permits from start to finally, so a scan and a clean never overlap;
     * onDestroy takes interruptingSemaphore alone to wait for a running pass to end.
     */
    private final Semaphore scanningSemaphore = new Semaphore(1);
    private final AtomicBoolean isCleaningComplete = new AtomicBoolean(false);
    /**
     * Atomic flag that callers set and read through setCanLeave and isCanLeave.
     */
    private final AtomicBoolean canLeave = new AtomicBoolean(false);
    /**
     * True from the first line of the cleaning runnable until its finally, including any time
     * spent waiting for a scan to release the semaphores.
     */
    private final AtomicBoolean cleaningInProcess = new AtomicBoolean(false);

    /**
     * Scan pass; each step runs only while scanningExecutor.isInterrupted() is false, so a stopped
     * pass skips everything after that point.
     */
    private final Runnable scanningRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // Same acquisition order as the cleaning runnable (interrupting first, then
                // scanning), which keeps the two passes from each holding one permit.
                interruptingSemaphore.acquireUninterruptibly();
                scanningSemaphore.acquireUninterruptibly();

                final long start = SystemClock.elapsedRealtime();

                if (!scanningExecutor.isInterrupted()) {
                    // Zero-permit semaphore used as a one-shot signal: the worker blocks until the
                    // UI thread has shown the loading layout and run onPreExecute.
                    final Semaphore preExecuted = new Semaphore(0);
                    activity.runOnUiThread(() -> {
                        setLoadingLayout();

                        scanningExecutor.onPreExecute();
                        preExecuted.release();
                    });
                    // This acquire is interruptible, so interrupting the thread from onDestroy
                    // here throws, is logged, and jumps to finally.
                    preExecuted.acquire();
                }

                if (!scanningExecutor.isInterrupted()) {
                    scanningExecutor.onExecute();
                }

                if (!scanningExecutor.isInterrupted()) {
                    // Example: if 400 ms have elapsed, finish is 1100 and the thread sleeps 1100
                    // ms; at 1350 ms, finish is 150, which is not above 200, so it does not sleep.
                    final long finish = SCANNING_TIMEOUT - (SystemClock.elapsedRealtime() - start);
                    if (finish > 200)
                        Thread.sleep(finish);
                }

                if (!scanningExecutor.isInterrupted()) {
                    // Goes through this class's runOnUiThread, so results are dropped when the
                    // fragment is no longer added.
                    runOnUiThread(() -> {
                        scanningExecutor.onPostExecute();

                        elementsAdapter.notifyDataSetChanged();

                        setWorkingLayout();

                        scanningExecutor.onExecutionFinished();
                    });
                }
            }
            catch (InterruptedException e)
            {
                Logger.get().writeLog(this, LogLevel.ERROR, e);
            }
            finally
            {
                // Clearing executionThread lets startScanning accept a new call, and releasing
                // both permits lets a waiting clean pass or onDestroy proceed.
                scanningExecutor.executionThread = null;

                scanningSemaphore.release();
                interruptingSemaphore.release();
            }
        }
    };
    /**
     * Clean pass with the same structure as the scan pass, plus ad display, saving the completion
     * time and the reminder broadcast.
     */
    private final Runnable cleaningRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // Set before blocking on the semaphores, so isCleaningInProcess is already true
                // while a scan is still holding them.
                cleaningInProcess.set(true);

                // Preloading starts before the wait and the work, giving the interstitial time to
                // load before showInterstitial is reached.
                runOnUiThread(() -> completionAD.preloadInterstitial());

                interruptingSemaphore.acquireUninterruptibly();
                scanningSemaphore.acquireUninterruptibly();

                final long start = SystemClock.elapsedRealtime();

                if (!cleaningExecutor.isInterrupted()) {
                    final Semaphore preExecuted = new Semaphore(0);
                    activity.runOnUiThread(() -> {
                        setLoadingLayout();

                        cleaningExecutor.onPreExecute();
                        preExecuted.release();
                    });
                    preExecuted.acquire();
                }

                if (!cleaningExecutor.isInterrupted()) {
                    cleaningExecutor.onExecute();
                }

                if (!cleaningExecutor.isInterrupted()) {
                    final long finish = CLEANING_TIMEOUT - (SystemClock.elapsedRealtime() - start);
                    // Threshold is 100 ms here versus 200 ms for scanning; at 1420 ms elapsed,
                    // finish is 80 and no sleep happens.
                    if (finish > 100) {
                        Thread.sleep(finish);
                    }
                }

                if (!cleaningExecutor.isInterrupted()) {
                    // Post-execute work runs inside the interstitial callback on the UI thread;
                    // isShown is ignored, so the layout changes whether or not the ad appeared.
                    completionAD.showInterstitial(isInterstitialAllowed(), isShown -> runOnUiThread(() -> {
                        cleaningExecutor.onPostExecute();

                        elementsAdapter.notifyDataSetChanged();

                        setCompletionLayout();

                        cleaningExecutor.onExecutionFinished();
                    }));
                }

                if (!cleaningExecutor.isInterrupted()) {
                    // Read by onDetach and reported to the lifecycle listener as cleaningComplete.
                    isCleaningComplete.set(true);

                    saveLastCleaningTime(System.currentTimeMillis());
                }

                if (!cleaningExecutor.isInterrupted()) {
                    // A broadcast is sent only when the subclass returns both an INotificationData
                    // and non-null data; the default getNotificationDataInterface returns null, so
                    // no broadcast.
                    INotificationData data = getNotificationDataInterface();
                    if (data != null) {
                        NotificationData notificationData = data.getNotificationData(getContext());
                        if (notificationData != null) {
                            final Intent intent = new Intent(ReminderService.NOTIFICATION_REMINDER_LISTENER);
                            intent.putExtra(ReminderService.NOTIFICATION_REMINDER_LISTENER_TYPE_KEY, notificationData.type.getAction());

                            activity.getBaseContext().sendBroadcast(intent);
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                Logger.get().writeLog(this, LogLevel.ERROR, e);
            }
            finally
            {
                cleaningExecutor.executionThread = null;

                scanningSemaphore.release();
                interruptingSemaphore.release();

                cleaningInProcess.set(false);
            }
        }
    };

    /** Abstract methods */
    protected abstract ADMobID adMobUnitID();

    /**
     * adMobUnitID goes to the ADLoader constructor and this ID to loadBanner, both in onCreate.
     */
    protected abstract ADMobID adMobNativeUnitID();

    public abstract String getBoostTitle(Context context);

    protected abstract void scan();

    protected abstract void clean();

    /**
     * Called by onLoaded for any RUNTIME_MODE value other than MODE_START_IMMEDIATE.
     */
    protected abstract void onRuntimeModeSet(String mode);

    /**
     * When false, onLoaded in immediate mode only records the current time as the last cleaning
     * time instead of calling clean.
     */
    protected boolean isCleanOnImmediateStartup()
    {
        return true;
    }

    public boolean isSwipeEnabled()
    {
        return true;
    }

    protected INotificationData getNotificationDataInterface()
    {
        return null;
    }

    /**
     * Passed to showInterstitial as its first argument on every clean pass.
     */
    protected boolean isInterstitialAllowed()
    {
        return true;
    }

    /** Calls */
    public static void openFragment(FragmentManager fm, Fragment fragment)
    {
        openFragment(fm, null, fragment, null);
    }

    public static void openFragment(FragmentManager fm, Event event, Fragment fragment)
    {
        openFragment(fm, event, fragment, null);
    }

    public static void openFragment(FragmentManager fm, Fragment fragment, Bundle arguments)
    {
        openFragment(fm, null, fragment, arguments);
    }

    /**
     * Does nothing when the fragment is already added. Otherwise it replaces whatever is in
     * menuFrame and pushes a back-stack entry named by the fragment's tag.
     */
    public static void openFragment(FragmentManager fm, Event event, Fragment fragment, Bundle arguments)
    {
        if (!fragment.isAdded())
        {
            // An empty Bundle is substituted so the fragment's getArguments is non-null after
            // opening.
            fragment.setArguments((arguments != null) ? arguments : new Bundle());

            final FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.menuFrame, fragment);
            fragmentTransaction.addToBackStack(fragment.getTag());
            // Commits even after the host has saved its state, at the cost of the transaction
            // possibly not being restored.
            fragmentTransaction.commitAllowingStateLoss();

            if (event != null)
                Logger.get().writeEvent(fragment.getContext(), event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Captured here and served by getContext until onDestroy nulls it; the worker runnables
        // also use it directly.
        activity = getActivity();
        completionAD = new ADLoader(activity, adMobUnitID());
        completionAD.loadBanner(adMobNativeUnitID());
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The listener only hears this if setLifecycleListener was called before attachment.
        if (lifecycleListener != null)
            lifecycleListener.onFragmentAttached(fragmentTag);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        if (lifecycleListener != null)
            lifecycleListener.onFragmentDetached(fragmentTag, isCleaningComplete.get());
    }

    @Override
    public void onDestroy()
    {
        // For each executor with a live thread, onInterrupt runs before the thread is interrupted,
        // and executionThread is cleared either way.
        if (scanningExecutor != null)
        {
            final Thread thread = scanningExecutor.executionThread;
            if (thread != null && !thread.isInterrupted())
            {
                scanningExecutor.onInterrupt();

                thread.interrupt();
            }

            scanningExecutor.executionThread = null;
        }

        if (cleaningExecutor != null)
        {
            final Thread thread = cleaningExecutor.executionThread;
            if (thread != null && !thread.isInterrupted())
            {
                cleaningExecutor.onInterrupt();

                thread.interrupt();
            }

            cleaningExecutor.executionThread = null;
        }

        try
        {
            // Blocks the calling thread until a running pass reaches its finally and releases this
            // permit, so activity is not nulled while a pass is still using it.
            interruptingSemaphore.acquire();

            activity = null;

            if (completionAD != null)
                completionAD.cleanBanner();

            super.onDestroy();
        }
        catch (InterruptedException e)
        {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }
        finally
        {
            interruptingSemaphore.release();
        }
    }

    /**
     * Returns the activity captured in onCreate rather than the host context, so it is null before
     * onCreate and after onDestroy.
     */
    @Override
    public final Context getContext()
    {
        return activity;
    }

    /**
     * Stores the tag and listener used by onAttach and onDetach; a later call replaces both.
     */
    public void setLifecycleListener(String fragmentTag, IFragmentWrapperListener listener)
    {
        this.fragmentTag = fragmentTag;
        this.lifecycleListener = listener;
    }

    public long getLastCleaningTime(Context context)
    {
        // Returns 0 when no cleaning time has been saved under this subclass's key.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(getCleaningTimeKey(), 0);
    }

    public void popBack()
    {
        // POP_BACK removes one back-stack entry; POP_MAIN pops the whole stack inclusively; other
        // values do nothing.
        switch (backAction)
        {
            case POP_BACK:
                getFragmentManager().popBackStack();
                break;

            case POP_MAIN:
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    public final void runOnUiThread(Runnable runnable)
    {
        // Silently drops the runnable when there is no activity or the fragment is not added.
        final Activity activity = getActivity();
        if (activity != null && isAdded())
            activity.runOnUiThread(runnable);
    }

    protected void onLoaded()
    {
        // Nothing happens when arguments, the RUNTIME_MODE key or its value are missing.
        if (getArguments() != null && getArguments().containsKey(RUNTIME_MODE))
        {
            final String mode = getArguments().getString(RUNTIME_MODE);
            if (mode != null)
            {
                if (mode.equals(MODE_START_IMMEDIATE))
                {
                    if (isCleanOnImmediateStartup())
                        clean();
                    else
                        saveLastCleaningTime(System.currentTimeMillis());
                }
                else
                {
                    onRuntimeModeSet(mode);
                }
            }
        }
    }

    /**
     * Packs the result data into arguments and hands over the banner held by the ADLoader before
     * adding the screen.
     */
    protected void showCompletionFragment(CompletionFragmentData completionData)
    {
        final Bundle bundle = new Bundle();
        bundle.putInt(CompletionFragment.ICON, completionData.icon);
        bundle.putString(CompletionFragment.TITLE, completionData.title);
        bundle.putString(CompletionFragment.LARGE_TITLE, completionData.largeTitle);
        bundle.putString(CompletionFragment.MESSAGE, completionData.message);
        bundle.putString(CompletionFragment.COMMENT, completionData.comment);

        final CompletionFragment completionView = new CompletionFragment();
        completionView.setArguments(bundle);
        completionView.setADBanner(completionAD.getBanner());

        showCompletionFragment(completionView);
    }

    protected void showCompletionModal(CompletionModalData completionData)
    {
        final Bundle bundle = new Bundle();
        bundle.putString(CompletionModal.TITLE, completionData.title);
        bundle.putDouble(CompletionModal.SIZE, completionData.size);
        bundle.putString(CompletionModal.MEASURE, completionData.measure);

        final CompletionModal completionModal = new CompletionModal();
        completionModal.setArguments(bundle);
        completionModal.setADBanner(completionAD.getBanner());

        showCompletionFragment(completionModal);
    }

    protected void showOopsExitModal(OopsExitModalData exitModalData)
    {
        final Bundle bundle = new Bundle();
        bundle.putString(OopsExitModal.MESSAGE, exitModalData.message);
        bundle.putString(OopsExitModal.BTN_OK_TITLE, exitModalData.okButtonTitle);
        bundle.putString(OopsExitModal.BTN_CANCEL_TITLE, exitModalData.cancelButtonTitle);
        bundle.putInt(OopsExitModal.MESSAGE_TYPE, exitModalData.messageType);

        // No banner is set here, so this modal keeps whatever adBanner it starts with.
        final OopsExitModal completionView = new OopsExitModal();
        completionView.setArguments(bundle);

        showCompletionFragment(completionView);
    }

    protected void showAllowAccessFragment(AllowAccessFragmentData allowAccessData)
    {
        final Bundle bundle = new Bundle();
        bundle.putInt(AllowAccessFragment.ICON, allowAccessData.headerIcon);
        bundle.putString(AllowAccessFragment.TITLE_BACK_BUTTON, allowAccessData.backMessageTitle);
        bundle.putString(AllowAccessFragment.HEADER_COMMENT, allowAccessData.headerCommentMessage);
        bundle.putBoolean(AllowAccessFragment.IS_TITLE_PANEL, allowAccessData.isPresentPanel);
        bundle.putString(AllowAccessFragment.TITLE_PANEL_MESSAGE, allowAccessData.panelMessage);
        bundle.putString(AllowAccessFragment.ACTION_BUTTON_TITLE, allowAccessData.actionButtonTitle);

        final AllowAccessFragment completionView = new AllowAccessFragment();
        completionView.setArguments(bundle);
        completionView.setADBanner(null);

        showCompletionFragment(completionView);
    }

    /** Internal methods */
    protected void setBackAction(BackAction action)
    {
        this.backAction = action;
    }

    protected void setLoadingLayout()
    {
        // The clean button stays disabled until setWorkingLayout; setCompletionLayout does not
        // re-enable it.
        cleanButton.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        elementsView.setVisibility(View.GONE);
        elementsEmptyView.setVisibility(View.GONE);
    }

    protected void setWorkingLayout()
    {
        loadingView.setVisibility(View.GONE);

        // Example: after a scan that finds no items, getItemCount is 0, so the empty view is shown
        // instead of the list.
        if (elementsAdapter.getItemCount() == 0)
        {
            elementsView.setVisibility(View.GONE);
            elementsEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            elementsView.setVisibility(View.VISIBLE);
            elementsEmptyView.setVisibility(View.GONE);
        }

        cleanButton.setEnabled(true);
    }

    /**
     * Hides all three views so the result screen added on top is what the user sees.
     */
    protected void setCompletionLayout()
    {
        loadingView.setVisibility(View.GONE);
        elementsView.setVisibility(View.GONE);
        elementsEmptyView.setVisibility(View.GONE);
    }

    protected void startScanning() throws IllegalArgumentException
    {
        // IllegalArgumentException is thrown if there is no executor or if a previous scan thread
        // has not yet cleared executionThread.
        if (scanningExecutor == null)
        {
            throw new IllegalArgumentException("Scanning executor is not defined in this scope");
        }
        else if (scanningExecutor.executionThread != null)
        {
            throw new IllegalArgumentException("Scanning is already running");
        }

        final Thread scanningThread = new Thread(scanningRunnable);
        // Recorded before start so that an immediate second call sees the thread and throws.
        scanningExecutor.executionThread = scanningThread;

        if (!scanningThread.isInterrupted())
            scanningThread.start();
    }

    protected void startCleaning()
    {
        if (cleaningExecutor == null)
        {
            throw new IllegalArgumentException("Cleaning executor is not defined in this scope");
        }
        else if (cleaningExecutor.executionThread != null)
        {
            throw new IllegalArgumentException("Cleaning is already running");
        }

        final Thread cleaningThread = new Thread(cleaningRunnable);
        cleaningExecutor.executionThread = cleaningThread;

        if (!cleaningThread.isInterrupted())
            cleaningThread.start();
    }

    private void showCompletionFragment(FragmentWrapperCompletion completionFragment)
    {
        final FragmentManager fm = getFragmentManager();
        if (fm != null)
        {
            final FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // Uses add instead of replace, so this fragment stays underneath and popping
            // COMPLETION_FRAGMENT_TAG reveals it again.
            fragmentTransaction.add(R.id.menuFrame, completionFragment);
            fragmentTransaction.addToBackStack(COMPLETION_FRAGMENT_TAG);
            fragmentTransaction.commitAllowingStateLoss();
        }
        else
        {
            Logger.get().writeLog(this, LogLevel.ERROR, "Can't show completion fragment. Fragment manager is undefined");
        }
    }

    private String getCleaningTimeKey()
    {
        // Example: a subclass whose simple name is CacheFragment stores its time under
        // "CacheFragment_fragmentLastCleaningTime", giving each subclass its own value.
        return String.format(Locale.US, "%s_%s", getClass().getSimpleName(), LAST_CLEANING_TIME_KEY);
    }

    private void saveLastCleaningTime(long time)
    {
        final String cleaningTimeKey = getCleaningTimeKey();

        final Context context = activity.getBaseContext();
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // apply writes to disk asynchronously; the in-memory preferences show the new value right
        // away.
        editor.remove(cleaningTimeKey);
        editor.putLong(cleaningTimeKey, time);
        editor.apply();
    }

    public boolean isCanLeave()
    {
        return canLeave.get();
    }

    public void setCanLeave(boolean canLeave)
    {
        this.canLeave.set(canLeave);
    }

    /**
     * Lets callers such as a back handler see whether a clean pass is waiting or running.
     */
    public boolean isCleaningInProcess()
    {
        return cleaningInProcess.get();
    }
}

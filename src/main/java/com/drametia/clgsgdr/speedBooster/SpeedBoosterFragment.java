/*
 * Fragment that lists elements from Utils.getRunningApps, lets the user check some and then stops
 * them. onCreateView wires the views and the shared exit view model, then starts scan at once.
 * scan fills the adapter inside a FragmentExecutor and skips packages recorded as cleared within
 * the last five minutes. The adapter calls back into the IOptimizableElement methods, which keep
 * the checked count and the cleanupSize total on screen. clean kills each selected process by pid,
 * or records its package in shared preferences when no nonzero pid is known, and then shows a
 * completion screen.
 */
package com.drametia.clgsgdr.speedBooster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.ViewModels.ResultCodes;
import com.drametia.clgsgdr.ViewModels.SharedExitViewModel;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.fragmentWrapper.CompletionFragmentData;
import com.drametia.clgsgdr.fragmentWrapper.FragmentExecutor;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.fragmentWrapper.OopsExitModal;
import com.drametia.clgsgdr.fragmentWrapper.OopsExitModalData;
import com.drametia.clgsgdr.optimizableElements.IOptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableLinearElementsAdapter;
import com.drametia.clgsgdr.utils.Constants;
import com.drametia.clgsgdr.utils.HumanReadableSize;
import com.drametia.clgsgdr.utils.OptimizerUtils;
import com.drametia.clgsgdr.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedBoosterFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    /**
     * Five minutes in milliseconds (1000*60*5 = 300000); a package saved as cleared stays out of
     * scans until this much time has passed since its save.
     */
    private static final int APP_CLEANED_STATE_TIMEOUT = 1000*60*5;

    public static final String SPEED_BOOSTER_ACTION_TYPE = "procleaner.SPEED_BOOSTER_ACTION_TYPE";

    /**
     * Name of the private SharedPreferences file that maps each package name to the millisecond
     * time it was recorded as cleared.
     */
    public static final String CLEANED_PACKAGES = "procleaner.speed_booster.cleared_elements";

    private TextView cleanupSizeLabel;
    private TextView cleanupMeasuresLabel;

    private TextView elementsSizeLabel;

    /**
     * Running total in bytes of the sizes of checked elements; scan resets it to zero, and
     * check-state callbacks add or subtract sizes on the UI thread.
     */
    private AtomicLong cleanupSize;

    public SpeedBoosterFragment() {
        cleanupSize = new AtomicLong(0);
    }

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.SPEED_BOOSTER;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.SPEED_BOOSTER_NATIVE;
    }

    @Override
    public String getBoostTitle(Context context) {
        return context.getString(R.string.speedBoosterBoostTitle);
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // Posted through runOnUiThread because elements are added from inside the scan executor's
        // onExecute; the label shows the adapter's checked item count.
        runOnUiThread(()->{
            elementsSizeLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getCheckedItemsCount()));
        });
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        runOnUiThread(()->{
            elementsSizeLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getCheckedItemsCount()));
        });
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean state) {
        runOnUiThread(() -> {
            long cleanupSize  = this.cleanupSize.get();

            // Adds the element's size when it becomes checked and subtracts it when it is
            // unchecked; for example, a total of 500 with a 200-byte element unchecked gives 300.
            this.cleanupSize.set(cleanupSize + (state ? element.size : element.size*-1));

            HumanReadableSize size = Utils.convertHumanReadableBytes(this.cleanupSize.get());
            // Shows the converted size with two decimals in the US locale, so a size of 1.5 prints
            // as 1.50; the unit goes into the separate measures label.
            cleanupSizeLabel.setText(String.format(Locale.US, "%.2f", size.size));
            cleanupMeasuresLabel.setText(size.measure);
        });
    }

    /**
     * Stores timeForCached under the package name and replaces any earlier time; apply writes the
     * change asynchronously.
     */
    private void saveAsCleared(Context context, String processName, long timeForCached) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE).edit();

        editor.remove(processName);
        editor.putLong(processName, timeForCached);

        editor.apply();
    }

    /**
     * Returns 0 for a package that was never saved, and 0 plus the timeout is always below the
     * current epoch time, so such packages are always listed.
     */
    private long getAsClearedTime(Context context, String processName) {
        return context.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE).getLong(processName, 0);
    }

    @Override
    public void onElementClicked(OptimizableElement element) {

    }

    @Override
    protected void onRuntimeModeSet(String mode) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speed_booster_fragment_view, container, false);

        // Blocks leaving until cleaning finishes or the user cancels in the exit modal; popBack
        // checks this flag.
        setCanLeave(false);

        view.findViewById(R.id.backButton).setOnClickListener((v)->popBack());

        cleanupSizeLabel = view.findViewById(R.id.speedBoosterTitleLabel);
        cleanupMeasuresLabel = view.findViewById(R.id.speedMeasureTitleLabel);

        TextView headerDescription = view.findViewById(R.id.headerDescription);
        headerDescription.setText(String.format(Locale.US, getString(R.string.speedBoostFragmentHeaderDesc), Utils.convertHumanReadableBytes(Utils.getMemorySizeInBytes(container.getContext().getApplicationContext()))));

        elementsSizeLabel = view.findViewById(R.id.elementsSizeLabel);
        // Starts with the text of a zero-byte size; the element callbacks later replace it with
        // the checked count.
        elementsSizeLabel.setText(Utils.convertHumanReadableBytes(0L).toString());

        elementsAdapter = new OptimizableLinearElementsAdapter(this, 0);

        elementsList = view.findViewById(R.id.runningAppsList);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.setAdapter(elementsAdapter);

        elementsView = view.findViewById(R.id.runningAppsView);
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);

        cleanButton = view.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener((v) -> clean());

        SharedExitViewModel sharedExitViewModel = ViewModelProviders.of(getActivity()).get(SharedExitViewModel.class);
        // Acts on the answer from the exit modal: OK starts cleaning, cancel allows leaving and
        // pops back, and a null result is ignored.
        sharedExitViewModel.getResultCode().observe(getViewLifecycleOwner(), (resultCode)->{
            if(resultCode != null) {
                if(resultCode == ResultCodes.RESULT_OK.ordinal()) {
                    // Skips cleaning when the button is disabled, as setWorkingLayout leaves it
                    // after an empty scan.
                    if(cleanButton.isEnabled())
                        clean();
                } else if(resultCode == ResultCodes.RESULT_CANCELED.ordinal()) {
                    setCanLeave(true);
                    popBack();
                }
            }
        });

        // Scanning starts as soon as the view is built, before onLoaded runs.
        scan();

        onLoaded();

        return view;
    }

    @Override
    protected void setWorkingLayout() {
        super.setWorkingLayout();

        // With nothing listed there is nothing to clean, so the button is turned off.
        if(elementsAdapter.getItemCount() == 0)
            cleanButton.setEnabled(false);
    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                long timeNow = System.currentTimeMillis();

                List<OptimizableElement> elements = Utils.getRunningApps(getContext());

                // The total is reset and the adapter is cleared before adding, so a repeated scan
                // does not pile up old items.
                cleanupSize.set(0);
                elementsAdapter.clear();

                for(OptimizableElement element : elements) {
                    long clTime = getAsClearedTime(getContext().getApplicationContext(), element.packageName);

                    // Keeps only packages whose cleared time is more than the timeout old; a
                    // package saved at 1,000,000 ms stays hidden until the current time passes
                    // 1,300,000.
                    if(clTime + APP_CLEANED_STATE_TIMEOUT < timeNow)
                        elementsAdapter.addItem(element);

                    // Checks for interruption after each element, so a cancelled scan stops early
                    // and keeps the items already added.
                    if(isInterrupted())
                        break;
                }
            }
        };

        // Runs the executor assigned above, so scanningExecutor must be set before this call.
        startScanning();
    }

    @Override
    protected void clean() {
        // The clean time and the analytics event are recorded before any process is stopped.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.SPEED_BOOSTER);
        YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.SPEEDBOOST_PARAM);
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // One timestamp shared by every save in this run.
                long timeNow = System.currentTimeMillis();

                ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);

                for(OptimizableElement element : elementsAdapter.getSelectedElements()) {
                    activityManager.killBackgroundProcesses(element.packageName);

                    // Elements with an Integer pid other than 0 are killed directly and are not
                    // saved as cleared; the rest only get their package time saved, which hides
                    // them from scans for the next five minutes.
                    if(element.pid instanceof Integer && ((Integer) element.pid) != 0) {
                        Process.sendSignal((Integer) element.pid, Process.SIGNAL_KILL);
                        Process.killProcess((Integer) element.pid);

                        activityManager.killBackgroundProcesses(element.packageName);
                    } else {
                        saveAsCleared(getContext().getApplicationContext(), element.packageName, timeNow);
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Leaving is allowed once cleaning is done; the completion screen gets two titles
                // and null for the middle two values.
                setCanLeave(true);
                showCompletionFragment(
                        new CompletionFragmentData(
                                R.drawable.speed_booster_complete_icon,
                                getString(R.string.speedBoosterTitle_1),
                                null,
                                null,
                                getString(R.string.speedBoosterCompleteTitle_1)
                        )
                );
            }
        };
        startCleaning();
    }

    @Override
    public void popBack() {
        // Back presses are ignored while cleaning runs.
        if(isCleaningInProcess())
            return;

        // Leaves directly when allowed or when the empty-list view is showing; otherwise the modal
        // asks, and its answer returns through the shared exit view model.
        if(isCanLeave() || elementsEmptyView.getVisibility() != View.GONE) {
            super.popBack();
            return;
        }

        showOopsExitModal(
                new OopsExitModalData(
                    getString(R.string.oopsSpeedBoosterMsg),
                    getString(R.string.oopsSpeedBoosterButtonOk),
                    getString(R.string.oopsExitModalButtonCancel),
                        OopsExitModal.OOPS_SPEED_BOOSTER
                )
        );
    }

    /**
     * Converts the byte total from Utils.getSizeRunningApps and formats it with one decimal, so a
     * size of 2.34 prints as 2.3, followed by a space and the measure.
     */
    public static String check(Context context) {
        HumanReadableSize size = Utils.convertHumanReadableBytes(Utils.getSizeRunningApps(context));

        return String.format(Locale.US, "%.1f %s", size.size, size.measure);
    }
}

/*
 * Lists running apps as battery-saver candidates and lets the user clean the selected ones.
 * Cleaning records each package's clean time in a private SharedPreferences file, and later scans
 * hide that app for five minutes. Scanning and cleaning run as FragmentExecutor tasks started
 * through the base FragmentWrapper, while adapter callbacks keep the found-count label and the
 * checked-count button text current. Leaving with apps still checked opens an exit dialog, and
 * result codes shared through the activity-scoped SharedExitViewModel either start cleaning or
 * allow leaving. After cleaning, a completion screen reports how many items were checked.
 */
package com.drametia.clgsgdr.batterySaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drametia.clgsgdr.utils.OptimizerUtils;
import com.drametia.clgsgdr.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.Arrays;
import java.util.Locale;

public class BatterySaverFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    /**
     * SharedPreferences file name. Each key is a package name and each value is the time, in
     * milliseconds, it was last cleaned.
     */
    public static final String CLEANED_PACKAGES = "procleaner.battery_saver.cleared_elements";
    /**
     * Five minutes in milliseconds: how long a cleaned app stays out of the scan results.
     */
    private static final int APP_CLEANED_STATE_TIMEOUT = 300000;

    private TextView cleanupElementsLabel;

    /**
     * Overwrites any earlier time for the package. apply writes asynchronously, so the value is
     * readable in memory at once but may reach disk later.
     */
    private void saveAsCleared(@NonNull Context ctx, @NonNull String packageName, long time) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(packageName);
        editor.putLong(packageName, time);

        editor.apply();
    }

    /**
     * Returns 0 for a package never cleaned, which the expiry check in scan treats as expired.
     */
    private long getAsClearedTime(@NonNull Context ctx, @NonNull String packageName) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(packageName, 0L);
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // Posted to the UI thread so the label can be updated whichever thread the adapter reports
        // from. The label shows the total number of apps found, not the checked count.
        runOnUiThread(() -> {
            cleanupElementsLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
        });
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        runOnUiThread(() -> {
            cleanupElementsLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
        });
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean newState) {
        runOnUiThread(() -> {
            // The button text is a format string filled with the number of currently checked
            // items.
            cleanButton.setText(String.format(Locale.US, getString(R.string.batterySaverButtonText_1), elementsAdapter.getCheckedItemsCount()));
        });
    }

    @Override
    public void onElementClicked(OptimizableElement element) {

    }

    @Override
    public void popBack() {
        // Back presses are ignored while cleaning runs.
        if (isCleaningInProcess())
            return;

        // If leaving is still locked and at least one app is checked, the exit dialog opens
        // instead. A setCanLeave(true) from the result observer or after cleaning lets the next
        // call through.
        if (!isCanLeave() && elementsAdapter != null && elementsAdapter.getCheckedItemsCount() > 0) {
            showOopsExitModal(new OopsExitModalData(getString(R.string.oopsBattarySaverMsg),
                    getString(R.string.oopsBattarySaverButtonOk),
                    getString(R.string.oopsExitModalButtonCancel),
                    OopsExitModal.OOPS_BATTERY_SAVER));
        } else {
            super.popBack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.battery_saver_fragment_view, container, false);

        // Starts locked, so popBack can intercept a back press while apps are selected.
        setCanLeave(false);

        //Set a new onClick listener for main toolbar back button
        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        cleanupElementsLabel = view.findViewById(R.id.batterySaverSize);
        cleanupElementsLabel.setText("0");

        elementsAdapter = new OptimizableLinearElementsAdapter(this, Arrays.asList(0, 1));


        elementsList = view.findViewById(R.id.elementsCollection);
        elementsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Four pixels of space above every row, in raw pixels rather than dp.
                outRect.top = 4;
            }
        });
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.setAdapter(elementsAdapter);

        elementsView = elementsList;
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);

        cleanButton = view.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(v -> clean());
        // Starts at zero checked items.
        cleanButton.setText(getString(R.string.batterySaverButtonText_1, 0));

        // Observed with the view lifecycle, so the observer goes away when the view is destroyed.
        // RESULT_OK starts cleaning only if the button is enabled; RESULT_CANCELED unlocks leaving
        // and pops back.
        ViewModelProviders.of(getActivity()).get(SharedExitViewModel.class).getResultCode().observe(getViewLifecycleOwner(), resultCode -> {
            if (resultCode != null) {
                if (resultCode == ResultCodes.RESULT_OK.ordinal()) {
                    if (cleanButton.isEnabled())
                        clean();
                } else if (resultCode == ResultCodes.RESULT_CANCELED.ordinal()) {
                    setCanLeave(true);
                    popBack();
                }
            }
        });

        scan();

        onLoaded();

        return view;
    }

    /*
     * FragmentWrapper abstract method overrides
     * */

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.BATTERY_SAVER;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.BATTERY_SAVER_NATIVE;
    }

    @Override
    public String getBoostTitle(Context ctx) {
        return ctx.getString(R.string.batterySaverBoostTitle);
    }

    @Override
    protected void onRuntimeModeSet(String mode) {

    }

    @Override
    protected void setWorkingLayout() {
        super.setWorkingLayout();

        // An empty scan leaves nothing to clean, so the clean button is disabled.
        if(elementsAdapter.getItemCount() == 0) {
            cleanButton.setEnabled(false);
        }
    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                long currentDate = System.currentTimeMillis();

                for (OptimizableElement element : Utils.getRunningApps(getContext())) {
                    // An app counts as expired once its last clean time plus five minutes is
                    // before now. Example: cleaned at 1,000,000 ms and now 1,200,000 ms gives
                    // 1,300,000 < 1,200,000, which is false, so the app is skipped. From 1,300,001
                    // ms on, it shows again.
                    boolean isExpiredState = getAsClearedTime(getContext(), element.packageName) + APP_CLEANED_STATE_TIMEOUT < currentDate;

                    if (isExpiredState)
                        elementsAdapter.addItem(element);

                    // Checked after each app, so a stopped scan ends quickly but keeps the apps
                    // already added.
                    if (isInterrupted())
                        break;
                }
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // The clean check and the analytics event are recorded before the task starts, so both
        // happen even if the run is later interrupted.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.BATTERY_SAVER);
        YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.BATTERY_SAVER_PARAM);

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // One timestamp for the whole run, so every selected app reappears in scans at the
                // same moment.
                long clearDate = System.currentTimeMillis();

                for (OptimizableElement element : elementsAdapter.getSelectedElements()) {
                    saveAsCleared(getContext(), element.packageName, clearDate);

                    // An interrupted run keeps the apps already saved as cleared but leaves
                    // leaving locked.
                    if (isInterrupted()) {
                        setCanLeave(false);
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Unlocks leaving before the completion screen opens. Its count is the number of
                // checked items, read after the run.
                setCanLeave(true);

                showCompletionFragment(new CompletionFragmentData(
                        R.drawable.battery_saver_completion_fr_icon,
                        getString(R.string.batterySaverTitle),
                        null,
                        null,
                        getString(R.string.batterySaverCompleteTitle_1, elementsAdapter.getCheckedItemsCount())
                ));
            }
        };

        startCleaning();
    }
}

/*
 * Lists installed apps with their last-update date, lets the user sort and tick them, and
 * uninstalls the ticked ones one at a time through the system uninstall screen. scan fills the
 * adapter inside a FragmentExecutor and sorts by the selected radio button when it finishes. clean
 * walks the selected apps. For each one it starts the uninstall activity on the UI thread and then
 * blocks on deletingSemaphore until onActivityResult checks whether the package is gone and
 * releases a permit. Freed size is summed only for confirmed removals and shown in a completion
 * modal.
 */
package com.drametia.clgsgdr.favouriteTools.appManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.fragmentWrapper.CompletionModalData;
import com.drametia.clgsgdr.fragmentWrapper.FragmentExecutor;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.optimizableElements.IOptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableLinearElementsAdapter;
import com.drametia.clgsgdr.utils.Constants;
import com.drametia.clgsgdr.utils.HumanReadableSize;
import com.drametia.clgsgdr.utils.OptimizerUtils;
import com.drametia.clgsgdr.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class AppManagerFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    /**
     * Request code that ties the uninstall activity's result back to onActivityResult; results
     * with other request codes are only passed to super.
     */
    private static final int APP_DELETING_REQUEST_CODE = 1000;
    public static final String APP_MANAGER_ACTION_TYPE = "procleaner.APP_MANAGER_ACTION_TYPE";

    private RadioGroup sortingSelector;
    /**
     * Starts with zero permits, so each acquire in clean waits for exactly one release from
     * onActivityResult; this pairing means only one uninstall screen is open at a time.
     */
    private final Semaphore deletingSemaphore = new Semaphore(0);
    /**
     * Package currently being uninstalled. The cleaning loop writes it just before the uninstall
     * screen starts and onActivityResult reads it, so volatile makes the write visible across
     * threads.
     */
    private volatile String deletingPackage = "";
    /**
     * onActivityResult sets this to true when the package can no longer be found; the cleaning
     * loop resets it to false after it consumes a success.
     */
    private final AtomicBoolean deletingResult = new AtomicBoolean(false);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_manager_fragment_view, container, false);

        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        sortingSelector = view.findViewById(R.id.sortingSelectors);
        sortingSelector.setOnCheckedChangeListener((group, checkedId) -> sortElements(checkedId));

        elementsAdapter = new OptimizableLinearElementsAdapter(this);

        elementsList = view.findViewById(R.id.elementsList);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable horizontalLineDivider = AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator);
        itemDecoration.setDrawable(horizontalLineDivider);

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(itemDecoration);
        elementsList.setAdapter(elementsAdapter);

        elementsView = view.findViewById(R.id.elementsView);
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);

        cleanButton = view.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(v -> clean());

        // Shows a count of zero selected apps until onElementCheckedStateChanged updates it.
        cleanButton.setText(getString(R.string.appManagerButtonText, 0));

        scan();

        onLoaded();

        return view;
    }

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.APP_MANAGER;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.APP_MANAGER_NATIVE;
    }

    @Override
    public void onElementAdded(OptimizableElement element) {

    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {
        // The text always shows the adapter's current total of checked items, not just the state
        // of this element.
        runOnUiThread(() -> cleanButton.setText(getString(R.string.appManagerButtonText, elementsAdapter.getCheckedItemsCount())));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {

    }

    @Override
    public void onElementClicked(OptimizableElement element) {

    }

    /**
     * Sorts the adapter's list in place. Date and size put the largest value first, and name sorts
     * ascending ignoring case. An id that matches no case, such as -1 when no button is checked,
     * leaves the order unchanged but still refreshes the list.
     */
    private void sortElements(int sortingType) {
        switch (sortingType) {
            case R.id.sortByDateSelector:
                Collections.sort(elementsAdapter.getElements(), (data1, data2) ->
                        Long.compare(data2.lastUpdateTime, data1.lastUpdateTime));
                break;

            case R.id.sortByNameSelector:
                Collections.sort(elementsAdapter.getElements(), (data1, data2) ->
                        data1.title.compareToIgnoreCase(data2.title));
                break;

            case R.id.sortBySizeSelector:
                Collections.sort(elementsAdapter.getElements(), (data1, data2) ->
                        Long.compare(data2.size, data1.size));
                break;
        }

        elementsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onPreExecute() {
                // Clears earlier results so a rescan does not duplicate entries.
                elementsAdapter.clear();
            }

            @Override
            public void onExecute() {
                PackageManager manager = getContext().getPackageManager();

                for (OptimizableElement app : Utils.getInstalledApps(getContext(), true, null)) {
                    try {
                        // The lookup can fail if the app disappears after being listed; that app
                        // is logged and skipped.
                        PackageInfo info = manager.getPackageInfo(app.packageName, 0);
                        // Formats the last update time as zero-padded day.month.four-digit year,
                        // independent of device locale.
                        app.description = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(info.lastUpdateTime);
                        app.isChecked = false;

                        elementsAdapter.addItem(app);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.get().writeLog(this, LogLevel.ERROR, e);
                    }

                    if (isInterrupted()) {
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Applies whichever sort option is checked when the scan ends, so the list matches
                // the selector.
                sortElements(sortingSelector.getCheckedRadioButtonId());
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // Collects the bytes of confirmed uninstalls across the loop for the completion modal.
        AtomicLong cleanedFilesSize = new AtomicLong(0);

        YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.APP_MANAGER_PARAM);

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (OptimizableElement app : elementsAdapter.getSelectedElements()) {
                    if (isInterrupted()) {
                        break;
                    }

                    try {
                        OptimizerUtils.setWeRemoveApp(getContext(), true);

                        final String apkName = app.packageName;
                        @SuppressWarnings("deprecation") final Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                        intent.setData(Uri.parse(String.format(Locale.US, "package:%s", apkName)));

                        // Must be set before the uninstall screen starts, because onActivityResult
                        // looks up this name to judge success.
                        deletingPackage = apkName;

                        runOnUiThread(() -> startActivityForResult(intent, APP_DELETING_REQUEST_CODE));
                        // Blocks this loop until onActivityResult releases a permit for the
                        // uninstall just started.
                        deletingSemaphore.acquire();

                        // Only a confirmed removal adds the app's size and drops its row; a
                        // cancelled uninstall leaves the row and its tick in place.
                        if (deletingResult.get()) {
                            cleanedFilesSize.set(cleanedFilesSize.get() + app.size);
                            deletingResult.set(false);
                            elementsAdapter.removeItem(app);
                        }
                    } catch (InterruptedException e) {
                        Logger.get().writeLog(this, LogLevel.ERROR, e);
                    }
                }
            }

            @Override
            public void onPostExecute() {
                HumanReadableSize size = Utils.convertHumanReadableBytes(cleanedFilesSize.get());
                showCompletionModal(new CompletionModalData(getString(R.string.appManagerCompleteTitle), size.size, size.measure));
            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };

        startCleaning();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == APP_DELETING_REQUEST_CODE) {
            try {
                // Success is judged by whether the package still resolves, not by resultCode. If
                // the package is found it is still installed (false); if NameNotFoundException is
                // thrown it was removed (true).
                getContext().getPackageManager().getApplicationInfo(deletingPackage, 0);

                deletingResult.set(false);
            } catch (PackageManager.NameNotFoundException e) {
                deletingResult.set(true);
            }

            // Released in both branches so the waiting cleaning loop always moves on to the next
            // app.
            deletingSemaphore.release();
        }
    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    protected void onRuntimeModeSet(String runtimeMode) {

    }
}

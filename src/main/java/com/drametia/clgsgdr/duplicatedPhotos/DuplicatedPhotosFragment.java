/*
 * Finds groups of duplicate photos through a bound finder service, lets the user choose which to
 * delete, and deletes the chosen files. Creating the view wires it up and starts scan(), a
 * background search whose progress feeds a ticker and whose groups become checkable elements in
 * the adapter. One element listener keeps the shared selected count and byte total, and refreshes
 * the counters and clean button. clean() deletes whatever the adapter reports as selected. The
 * static searchDuplicates, also used by the reminder checks, binds the service, waits for one
 * scan, sorts the groups and unbinds, one search at a time.
 */
package com.drametia.clgsgdr.duplicatedPhotos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.fragmentWrapper.CompletionFragmentData;
import com.drametia.clgsgdr.fragmentWrapper.FragmentExecutor;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.main.reminder.INotificationData;
import com.drametia.clgsgdr.main.reminder.NotificationData;
import com.drametia.clgsgdr.main.reminder.NotificationType;
import com.drametia.clgsgdr.utils.Constants;
import com.drametia.clgsgdr.utils.HumanReadableSize;
import com.drametia.clgsgdr.utils.OptimizerUtils;
import com.drametia.clgsgdr.utils.Utils;
import com.zaldarex.duplicatesfinder.model.entity.GroupingResult;
import com.zaldarex.duplicatesfinder.model.entity.ImageModel;
import com.zaldarex.duplicatesfinder.service.DuplicateFinderService;
import com.zaldarex.duplicatesfinder.service.IDuplicatesFinderService;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DuplicatedPhotosFragment extends FragmentWrapper<DuplicatesAdapter> {
    private TextView loadingTicker;
    private TextView selectedCounterView;
    private TextView selectedSizeView;

    /**
     * Running number of checked elements and their byte total; reset at the start of each scan and
     * otherwise changed only through elementCheckedStateListener.
     */
    private volatile AtomicInteger selectedCounter = new AtomicInteger(0);
    private volatile AtomicLong selectedSize = new AtomicLong(0);

    /**
     * Shared by every searchDuplicates call; set when the service connects and cleared on
     * disconnect or at the end of each search.
     */
    private static DuplicateFinderService duplicatesFinderService;
    // One search at a time: the service keeps a single listener and a single scan
    private static final Semaphore searchingSemaphore = new Semaphore(1);

    /**
     * Result of check(): human-readable total size and number of the photos that would be deleted.
     */
    public static class DuplicatedPhotosData {
        public HumanReadableSize size;
        public int count;

        public DuplicatedPhotosData(HumanReadableSize size, int count) {
            this.size = size;
            this.count = count;
        }
    }

    /**
     * Moves the totals by one element: checking a 2 MB photo while 3 photos totalling 5 MB are
     * selected gives 4 photos and 7 MB, and unchecking reverses it. View updates are posted to the
     * UI thread, so the listener can run on any thread.
     */
    private DuplicatesElement.CheckedStateListener elementCheckedStateListener = (element, isChecked) -> {
        selectedCounter.set(selectedCounter.get() + (isChecked ? 1 : -1));
        selectedSize.set(selectedSize.get() + (isChecked ? element.size : -element.size));

        runOnUiThread(() -> {
            selectedCounterView.setText(String.format(Locale.US, "%d", selectedCounter.get()));
            selectedSizeView.setText(Utils.convertHumanReadableBytes(selectedSize.get()).toString());
            cleanButton.setText(getString(R.string.duplicatedPhotosButtonText, selectedCounter.get()));
        });
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records a clean check of the DUPLICATED_PHOTOS type each time the view is created.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.DUPLICATED_PHOTOS);

        View view = inflater.inflate(R.layout.duplicated_photos_fragment_view, container, false);

        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        selectedCounterView = view.findViewById(R.id.selectedElementsCounter);
        selectedCounterView.setText(String.format(Locale.US, "%d", 0));
        selectedSizeView = view.findViewById(R.id.selectedSize);
        selectedSizeView.setText(Utils.convertHumanReadableBytes(0).toString());

        // The adapter gets the Activity so it can post list changes to the UI thread.
        elementsAdapter = new DuplicatesAdapter(getActivity());
        elementsList = view.findViewById(R.id.elementsCollection);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        elementsList.setAdapter(elementsAdapter);

        elementsView = view.findViewById(R.id.elementsView);
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);
        loadingTicker = view.findViewById(R.id.loadingTicker);
        loadingTicker.setText(getString(R.string.duplicatedPhotosTickerText, 0, 0));

        TextView checkingSwitcherDescription = view.findViewById(R.id.checkingSwitcherDescription);
        SwitchCompat checkingSwitcher = view.findViewById(R.id.checkingSwitcher);
        // The switch selects or deselects every listed photo in bulk; photos the user unchecked by
        // hand stay unchecked when it is switched on (see DuplicatesElement.changeCheckingState).
        checkingSwitcher.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            elementsAdapter.changeSelectionForItems(isChecked);
            checkingSwitcherDescription.setText(getString(isChecked
                    ? R.string.duplicatedPhotosUncheckTitle_1
                    : R.string.duplicatedPhotosCheckTitle));
        });

        cleanButton = view.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(clickedView -> clean());
        cleanButton.setText(getString(R.string.duplicatedPhotosButtonText, 0));

        // The scan starts as soon as the views exist, and its executor fills the adapter in the
        // background.
        scan();
        onLoaded();

        return view;
    }

    @Override
    public String getBoostTitle(Context context) {
        return context.getString(R.string.duplicatedPhotosBoostTitle);
    }

    @Override
    protected INotificationData getNotificationDataInterface() {
        return getStaticNotificationDataInterface();
    }

    @Override
    protected void onRuntimeModeSet(String runTimeMode) {
    }

    /**
     * Reminder data whose check() runs a full duplicate search and builds the ticker text, or
     * returns null when there is nothing to remove.
     */
    public static INotificationData getStaticNotificationDataInterface() {
        return (Context context) -> new NotificationData(
                NotificationType.DUPLICATED_PHOTOS,
                context.getResources().getDrawable(R.drawable.photos_icon),
                context.getString(R.string.duplicatedPhotosNotificationTitle),
                "",
                context.getString(R.string.duplicatedPhotosNotificationButton)
        ) {
            @Override
            public String check() {
                long size = 0;
                int count = 0;

                // No progress listener is passed, because the reminder needs only the final
                // groups.
                List<GroupingResult> results = searchDuplicates(context, null);
                for (GroupingResult x : results) {
                    List<ImageModel> list = x.getDuplicates();
                    // Every photo of a group except the last is counted, matching what scan()
                    // preselects: a group of three 1 MB photos adds 2 to count and 2 MB to size.
                    for (int i = 0; i < list.size() - 1; i++) {
                        count += 1;
                        size += list.get(i).getImageSize();
                    }
                }

                // A zero total yields null, so nothing is reported when no groups are found or
                // every counted photo measures zero bytes.
                return size != 0
                        ? context.getString(R.string.duplicatedPhotosNotificationTicker, count, Utils.convertHumanReadableBytes(size))
                        : null;
            }
        };
    }

    /**
     * Same tally as the reminder check, returned as data instead of text; null when the total size
     * is zero.
     */
    public static DuplicatedPhotosData check(Context context) {
        long size = 0;
        int count = 0;

        List<GroupingResult> results = searchDuplicates(context, null);
        for (GroupingResult x : results) {
            List<ImageModel> list = x.getDuplicates();
            for (int i = 0; i < list.size() - 1; i++) {
                count += 1;
                size += list.get(i).getImageSize();
            }
        }

        return size != 0
                ? new DuplicatedPhotosData(Utils.convertHumanReadableBytes(size), count)
                : null;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void scan() {
        // onPreExecute clears the previous results and totals before the search, so a rescan
        // starts from zero.
        scanningExecutor = new FragmentExecutor() {
            @Override
            protected void onPreExecute() {
                loadingTicker.setVisibility(View.VISIBLE);
                selectedCounter.set(0);
                selectedSize.set(0);
                elementsAdapter.clear();
            }

            @Override
            public void onExecute() {
                // Blocks this worker until the search finishes; progress callbacks from the
                // service are posted to the ticker on the UI thread.
                List<GroupingResult> results = searchDuplicates(
                        getContext().getApplicationContext(),
                        (currentProgress, maxProgress) -> runOnUiThread(() -> loadingTicker.setText(
                                getString(R.string.duplicatedPhotosTickerText, currentProgress, maxProgress)
                        ))
                );

                for (GroupingResult x : results) {
                    List<ImageModel> list = x.getDuplicates();
                    List<DuplicatesElement> elementsGroupList = new ArrayList<>();

                    // Every photo of a group except the last one is preselected for deletion
                    for (int i = 0; i < list.size(); i++) {
                        DuplicatesElement element = new DuplicatesElement(
                                list.get(i).getPath(),
                                list.get(i).getImageSize(),
                                list.get(i).getCreationDate(),
                                i != list.size() - 1
                        );
                        // The listener handles later toggles only: the constructor sets the
                        // preselected state without firing it.
                        element.setOnCheckedChangeListener(elementCheckedStateListener);
                        elementsGroupList.add(element);

                        // Preselected photos are therefore counted into the totals here, on the UI
                        // thread; a group of three 1 MB photos adds 2 photos and 2 MB.
                        if (element.isChecked()) {
                            runOnUiThread(() -> {
                                elementCheckedStateListener.onChanged(element, true);
                            });
                        }

                        // On interruption the group is cut short but still added below, and the
                        // check after it ends the scan.
                        if (isInterrupted()) {
                            break;
                        }
                    }

                    // The group is dated by its last photo, the one left unchecked.
                    elementsAdapter.addElement(new DuplicatesAdapter.DuplicatesElementsGroup(
                            elementsGroupList.get(elementsGroupList.size() - 1).creationDate,
                            elementsGroupList
                    ));

                    if (isInterrupted()) {
                        return;
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                loadingTicker.setVisibility(View.GONE);
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // Reports a clean event of the duplicated-photo kind to YandexMetrica before deletion
        // starts.
        YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.DUPLICATED_PHOTO_PARAM);
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // The selection is read once; files are then deleted in adapter order on the
                // worker thread.
                List<DuplicatesElement> elements = elementsAdapter
                        .getSelectedElements();

                for (DuplicatesElement item : elements) {
                    File file = new File(item.path);
                    // A failed delete is only logged as a warning, so the remaining files are
                    // still tried.
                    if (!file.delete()) {
                        Logger.get().writeLog(
                                this,
                                LogLevel.WARNING,
                                String.format(Locale.US, "An error occurred while deleting %s file", item.path)
                        );
                    }

                    // An interrupt stops after the current file, and files already deleted stay
                    // deleted.
                    if (isInterrupted()) {
                        return;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // The list is emptied and the completion screen shown once the deletion loop ends.
                elementsAdapter.clear();
                showCompletionFragment(new CompletionFragmentData(
                        R.drawable.speed_booster_complete_icon,
                        getString(R.string.duplicatedPhotosTitle_1),
                        null,
                        null,
                        getString(R.string.duplicatedPhotosCompleteTitle)
                ));
            }
        };

        startCleaning();
    }

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.DUPLICATED_PHOTOS;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.DUPLICATED_PHOTOS_NATIVE;
    }

    @Override
    protected boolean isCleanOnImmediateStartup() {
        return false;
    }

    private static List<GroupingResult> searchDuplicates(Context context,
                                                         IDuplicatesFinderProgressListener progressListener) {
        // Both start at zero and act as one-shot signals: the first is released when the service
        // connects, the second when its scan completes.
        Semaphore finderStartingSemaphore = new Semaphore(0);
        Semaphore finderScanningSemaphore = new Semaphore(0);

        List<GroupingResult> resultList = new ArrayList<>();

        // Stores the bound service in the shared static field that the rest of the search reads.
        ServiceConnection duplicatesFinderServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                duplicatesFinderService = ((DuplicateFinderService.LocalBinder) service).getService();
                finderStartingSemaphore.release();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                duplicatesFinderService = null;
            }
        };

        IDuplicatesFinderService duplicatesFinderServiceListener = new IDuplicatesFinderService() {
            @Override
            public void onProgressChanged(int currentProgress, int maxProgress) {
                if (progressListener != null) {
                    progressListener.onFinderProgressChanged(currentProgress, maxProgress);
                }
            }

            @Override
            public void onScanningComplete() {
                finderScanningSemaphore.release();
            }
        };

        // Blocks until an earlier search is over, the service is bound and the scan has finished
        try {
            // If interrupted while waiting for another search, an empty list is returned without
            // binding; the permit was never taken, so nothing is released.
            searchingSemaphore.acquire();
        } catch (InterruptedException e) {
            Logger.get().writeLog(DuplicatedPhotosFragment.class, LogLevel.ERROR, e);
            return resultList;
        }

        // Binding happens only when no service is held, and the call then waits for
        // onServiceConnected to release the starting signal.
        if (duplicatesFinderService == null) {
            Intent intent = new Intent(context, DuplicateFinderService.class);
            context.bindService(intent, duplicatesFinderServiceConnection, Context.BIND_AUTO_CREATE);
            try {
                finderStartingSemaphore.acquire();
            } catch (InterruptedException e) {
                Logger.get().writeLog(DuplicatedPhotosFragment.class, LogLevel.ERROR, e);
                // Interrupted while waiting for the connection: the binding is dropped and the
                // field cleared, so the scan step is skipped and an empty list is returned.
                context.unbindService(duplicatesFinderServiceConnection);
                duplicatesFinderService = null;
            }
        }

        if (duplicatesFinderService != null) {
            // The listener is subscribed before the scan starts, so its completion callback can
            // release the scanning signal.
            duplicatesFinderService.subscribe(duplicatesFinderServiceListener);
            duplicatesFinderService.findDuplicates();
            try {
                finderScanningSemaphore.acquire();
            } catch (InterruptedException e) {
                Logger.get().writeLog(DuplicatedPhotosFragment.class, LogLevel.ERROR, e);
                // Restores the interrupt flag, which the check below uses to discard the results.
                Thread.currentThread().interrupt();
            }

            // An interrupted search has no results of its own to read
            List<GroupingResult> resultListFromService = duplicatesFinderService.getDuplicatedImages();
            if (resultListFromService != null && !Thread.currentThread().isInterrupted()) {
                // Sorts the service's list in place by the creation date of each group's first
                // photo, newest first: groups dated 100 and 200 come out as 200, then 100.
                Collections.sort(resultListFromService, (first, second) -> {
                    long secondDate = second.getDuplicates().get(0).getCreationDate();
                    long firstDate = first.getDuplicates().get(0).getCreationDate();

                    return secondDate < firstDate
                            ? -1 : (secondDate == firstDate ? 0 : 1);
                });
                resultList = resultListFromService;
            }

            // The service is unbound after every search and the field cleared, so the next search
            // binds again.
            context.unbindService(duplicatesFinderServiceConnection);
            duplicatesFinderService = null;
        }

        // Reached on every path that took the permit, including a failed bind, so the next search
        // can proceed.
        searchingSemaphore.release();
        return resultList;
    }
}

/*
 * Finds files larger than 10 MiB anywhere under external storage, lists them largest first, and
 * lets the user open or delete them. searchLargeFilesInDirectory does the recursive walk. scan
 * turns its results into adapter rows whose packageName field holds the absolute path, and
 * onElementClicked and clean read that path back. clean deletes the selected files and adds only
 * successfully deleted sizes to the total shown in the completion modal. The static check and the
 * notification's check run the same walk outside the fragment and return null when nothing is
 * found.
 */
package com.drametia.clgsgdr.favouriteTools.largeFiles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.fragmentWrapper.CompletionModalData;
import com.drametia.clgsgdr.fragmentWrapper.FragmentExecutor;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.main.reminder.INotificationData;
import com.drametia.clgsgdr.main.reminder.NotificationData;
import com.drametia.clgsgdr.main.reminder.NotificationType;
import com.drametia.clgsgdr.optimizableElements.IOptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableLinearElementsAdapter;
import com.drametia.clgsgdr.utils.Constants;
import com.drametia.clgsgdr.utils.HumanReadableSize;
import com.drametia.clgsgdr.utils.OptimizerUtils;
import com.drametia.clgsgdr.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class LargeFilesFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes. The test is strictly greater than, so a file of exactly
     * this size is not reported.
     */
    private static final int MINIMUM_LARGE_FILE_SIZE = 1024 * 1024 * 10;

    /**
     * Count and human-readable total size of large files, returned by the static check.
     */
    public static class LargeFilesData {
        public LargeFilesData(HumanReadableSize size, int filesCount) {
            this.size = size;
            this.count = filesCount;
        }

        public HumanReadableSize size;
        public int count;
    }

    private TextView foundedFilesLabel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records a LARGE_FILES clean check each time the view is created.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.LARGE_FILES);

        View view = inflater.inflate(R.layout.large_files_fragment_view, container, false);

        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        foundedFilesLabel = view.findViewById(R.id.largeFilesTitleLabel);
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        elementsAdapter = new OptimizableLinearElementsAdapter(this);
        elementsList = view.findViewById(R.id.elementsList);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable horizontalLineDivider = AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator);
        itemDecoration.setDrawable(horizontalLineDivider);

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(itemDecoration);
        elementsList.setAdapter(elementsAdapter);

        // Uses the list itself as the content view.
        elementsView = elementsList;
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);

        cleanButton = view.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(v -> clean());

        scan();

        onLoaded();

        return view;
    }

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.LARGE_FILES;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.LARGE_FILES_NATIVE;
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // The label shows the total number of rows and is refreshed on every add and every
        // removal.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {

    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
        // packageName holds the file's absolute path, as set in scan.
        final File file = new File(element.packageName);
        final String mimeType = Utils.getFileMimeType(file);

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the app package name followed by ".fileProvider". FileProvider throws
        // IllegalArgumentException if the file lies outside the paths configured for that
        // provider. The read-permission flag is needed because the viewer receives a content URI
        // rather than a file path.
        final Uri uri = FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", Application.packageName), file);
        intent.setDataAndType(uri, mimeType);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }
    }

    /**
     * Returns a factory that builds the large-files notification for a given context. Its check
     * walks all of external storage on every call.
     */
    public static INotificationData getStaticNotificationDataInterface() {
        return context -> new NotificationData(NotificationType.LARGE_FILES,
                context.getResources().getDrawable(R.drawable.large_file_icon),
                context.getString(R.string.largeFilesNotificationTitle),
                "",
                context.getString(R.string.largeFilesNotificationButton)) {
            @Override
            public String check() {
                int count = 0;
                long size = 0;

                for (File file : LargeFilesFragment.searchLargeFilesInDirectory(Environment.getExternalStorageDirectory())) {
                    ++count;
                    size += file.length();
                }

                // Null means there is nothing to report. Because every match exceeds 10 MiB, a
                // total of zero can only mean no files were found.
                if (size == 0) {
                    return null;
                }

                // The ticker text takes the file count and the readable total.
                return context.getString(R.string.largeFilesNotificationTicker, count, Utils.convertHumanReadableBytes(size));
            }
        };
    }

    /**
     * Runs the same walk as the notification check and returns the count and readable size, or
     * null when nothing was found.
     */
    public static LargeFilesData check() {
        int count = 0;
        long size = 0;

        for (File file : LargeFilesFragment.searchLargeFilesInDirectory(Environment.getExternalStorageDirectory())) {
            ++count;
            size += file.length();
        }

        if (size == 0) {
            return null;
        }

        return new LargeFilesData(Utils.convertHumanReadableBytes(size), count);
    }

    @Override
    protected INotificationData getNotificationDataInterface() {
        return getStaticNotificationDataInterface();
    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // The full recursive search finishes before any row is added, so the list stays
                // empty until the walk ends.
                List<File> files = searchLargeFilesInDirectory(Environment.getExternalStorageDirectory());

                for (File file : files) {
                    // A file removed or emptied since the search reports length 0 and is skipped.
                    if (file.length() > 0) {
                        // Arguments in order: type icon, file name, last-modified date as
                        // day.month.year, absolute path stored in packageName, size in bytes,
                        // unchecked, and null.
                        elementsAdapter.addItem(new OptimizableElement(
                                Utils.getFileIcon(getContext(), file),
                                file.getName(),
                                new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(file.lastModified()),
                                file.getAbsolutePath(),
                                file.length(),
                                false,
                                null
                        ));
                    }

                    if (isInterrupted()) {
                        break;
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                // Largest files first; the adapter is then told its data changed so the rows
                // redraw in the new order.
                Collections.sort(elementsAdapter.getElements(), (data1, data2) -> Long.compare(data2.size, data1.size));
                elementsAdapter.notifyDataSetChanged();
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        AtomicLong cleanedFilesSize = new AtomicLong(0);

        YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.LARGE_FILES_PARAM);

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (OptimizableElement largeFile : elementsAdapter.getSelectedElements()) {
                    if (isInterrupted()) {
                        break;
                    }

                    // delete returns false when the file could not be removed. The size is counted
                    // only on success, but the row is removed either way.
                    if (new File(largeFile.packageName).delete()) {
                        cleanedFilesSize.set(cleanedFilesSize.get() + largeFile.size);
                    }

                    elementsAdapter.removeItem(largeFile);
                }
            }

            @Override
            public void onPostExecute() {
                HumanReadableSize size = Utils.convertHumanReadableBytes(cleanedFilesSize.get());
                showCompletionModal(new CompletionModalData(getString(R.string.largeFilesCompleteTitle), size.size, size.measure));
            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };

        startCleaning();
    }

    /**
     * Depth-first walk that merges subdirectory results into one flat list; a non-directory
     * argument is tested on its own. listFiles returns null for an unreadable directory or an I/O
     * error, which yields an empty result rather than an exception.
     */
    private static List<File> searchLargeFilesInDirectory(File directory) {
        if (!directory.isDirectory()) {
            return directory.length() > MINIMUM_LARGE_FILE_SIZE ? Collections.singletonList(directory) : Collections.emptyList();
        }

        File[] files = directory.listFiles();

        if (files == null) {
            return Collections.emptyList();
        }

        List<File> largeFiles = new ArrayList<>();

        for (File file : files) {
            if (file.isDirectory()) {
                largeFiles.addAll(searchLargeFilesInDirectory(file));
            } else if (file.length() > MINIMUM_LARGE_FILE_SIZE) {
                largeFiles.add(file);
            }
        }

        return largeFiles;
    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    protected void onRuntimeModeSet(String runtimeMode) {

    }
}

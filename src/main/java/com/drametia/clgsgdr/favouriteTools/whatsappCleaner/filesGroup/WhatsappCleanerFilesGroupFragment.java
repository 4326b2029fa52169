/*
 * Shows one group's files, received as a parcelable list in the fragment arguments under
 * `Groups.ELEMENTS_KEY` rather than found by scanning the disk. Each element's `packageName` holds
 * a file path. Tapping a row opens that file in another app through a `FileProvider` URI. The
 * delete button removes the selected files on a `FragmentExecutor`. The adapter is built with this
 * fragment as its `IOptimizableElement` callback, and the added and removed callbacks keep the
 * file-count label equal to the adapter's item count.
 */
package com.drametia.clgsgdr.favouriteTools.whatsappCleaner.filesGroup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.favouriteTools.whatsappCleaner.Groups;
import com.drametia.clgsgdr.fragmentWrapper.BackAction;
import com.drametia.clgsgdr.fragmentWrapper.CompletionModalData;
import com.drametia.clgsgdr.fragmentWrapper.FragmentExecutor;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.optimizableElements.IOptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableLinearElementsAdapter;
import com.drametia.clgsgdr.utils.HumanReadableSize;
import com.drametia.clgsgdr.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class WhatsappCleanerFilesGroupFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    private TextView foundedFilesLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whatsapp_cleaner_files_group_fragment_view, container, false);
        setBackAction(BackAction.POP_BACK);
        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());
        foundedFilesLabel = view.findViewById(R.id.filesTitleLabel);
        // The label shows 0 until the scan executor adds the elements from the arguments.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        // Passing `this` routes the adapter's click, check, add and remove events back to this
        // fragment.
        elementsAdapter = new OptimizableLinearElementsAdapter(this);
        elementsList = view.findViewById(R.id.elementsList);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable separatorDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator);
        dividerItemDecoration.setDrawable(separatorDrawable);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(dividerItemDecoration);
        elementsList.setAdapter(elementsAdapter);
        elementsView = elementsList;
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);
        cleanButton = view.findViewById(R.id.deleteButton);
        // Deletes the selected files directly, with no confirmation step.
        cleanButton.setOnClickListener(v -> clean());

        scan();
        onLoaded();
        return view;
    }

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.WHATSAPP_CLEANER;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.WHATSAPP_CLEANER_NATIVE;
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
        // For these elements `packageName` carries a filesystem path, not an app package.
        File file = new File(element.packageName);
        String mimeType = Utils.getFileMimeType(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the receiving app open the content URI without storage access of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the app package name plus `.fileProvider`. It must match a provider
        // declared in the manifest, and the file must sit under one of that provider's configured
        // paths, or `getUriForFile` throws `IllegalArgumentException`.
        Uri fileUri = FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", Application.packageName), file);
        intent.setDataAndType(fileUri, mimeType);

        // When no installed app handles the MIME type, the error is logged instead of crashing the
        // screen.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {

    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // `Locale.US` keeps the digits ASCII. Once three elements have been added, the label reads
        // "3".
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // A missing arguments bundle throws. A bundle without the elements key yields
                // null, and the list stays empty.
                Bundle args = getArguments();

                if (args == null)
                    throw new RuntimeException("Elements bundle is not set");

                ArrayList<OptimizableElement> elements = args.getParcelableArrayList(Groups.ELEMENTS_KEY);

                if (elements != null) {
                    elementsAdapter.addAll(elements);
                }
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        AtomicLong cleanedFilesSize = new AtomicLong(0L);
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // Interruption is checked before and after each file, so a cancel stops at a file
                // boundary. A file's size is counted only when `delete()` returns true, but its
                // row is removed either way. For example, if files of 100 and 200 bytes are
                // selected and the second delete fails, the total is 100 and both rows are gone.
                for (OptimizableElement element : elementsAdapter.getSelectedElements()) {
                    if (isInterrupted())
                        break;

                    File fileToDelete = new File(element.packageName);

                    if (fileToDelete.delete())
                        cleanedFilesSize.set(cleanedFilesSize.get() + element.size);

                    elementsAdapter.removeItem(element);

                    if (isInterrupted())
                        break;
                }
            }

            @Override
            public void onPostExecute() {
                // Reports only the bytes whose files were actually deleted, converted into a
                // number and a unit.
                HumanReadableSize size = Utils.convertHumanReadableBytes(cleanedFilesSize.get());
                showCompletionModal(new CompletionModalData(getString(R.string.largeFilesCompleteTitle), size.size, size.measure));
            }

            @Override
            public void onExecutionFinished() {
                // Runs after the executor ends, returning the screen to its working layout.
                setWorkingLayout();
            }
        };

        startCleaning();
    }

    @Override
    protected void onRuntimeModeSet(String mode) {

    }

    @Override
    public String getBoostTitle(Context context){
        return null;
    }
}

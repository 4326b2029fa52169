/*
 * Shows a group of files handed in through the fragment's arguments as a three-column grid and
 * deletes the ones the user selects. onCreateView assigns the views to the FragmentWrapper fields
 * and then calls scan(). scan() sets up an executor that fills the adapter from the arguments'
 * parcelable list. clean() deletes each selected file, drops it from the adapter and adds up the
 * sizes of the deletes that succeed. That total is then shown in readable units in the completion
 * modal. The count label is reread from the adapter whenever an element is added or removed.
 */
package com.drametia.clgsgdr.favouriteTools.whatsappCleaner.imagesGroup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.favouriteTools.whatsappCleaner.Groups;
import com.drametia.clgsgdr.fragmentWrapper.BackAction;
import com.drametia.clgsgdr.fragmentWrapper.CompletionModalData;
import com.drametia.clgsgdr.fragmentWrapper.FragmentExecutor;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.optimizableElements.IOptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableCollectionElementAdapter;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.utils.HumanReadableSize;
import com.drametia.clgsgdr.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class WhatsappCleanerImagesGroupFragment extends FragmentWrapper<OptimizableCollectionElementAdapter> implements IOptimizableElement {
    private static final int GRID_COLUMNS = 3;

    private TextView foundedFilesLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whatsapp_cleaner_files_group_fragment_view, container, false);
        setBackAction(BackAction.POP_BACK);
        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());
        foundedFilesLabel = view.findViewById(R.id.filesTitleLabel);
        // Starts at 0. The add and remove callbacks replace it with the adapter's count.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        elementsAdapter = new OptimizableCollectionElementAdapter(this);
        elementsList = view.findViewById(R.id.elementsList);
        elementsList.setLayoutManager(new GridLayoutManager(getContext(), GRID_COLUMNS));
        elementsList.setAdapter(elementsAdapter);
        // These inherited fields are all assigned here, before scan() and onLoaded() run.
        elementsView = elementsList;
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);
        cleanButton = view.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(v -> clean());

        // scan() only builds the executor and calls startScanning(). The list is filled by that
        // executor, not in this line.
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

    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {

    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // Reads the adapter's count each time instead of keeping a tally, so the label cannot
        // drift from the list.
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
                Bundle args = getArguments();

                // The arguments bundle is required: without it the scan fails with a
                // RuntimeException instead of showing an empty grid.
                if (args == null)
                    throw new RuntimeException("Elements bundle is not set");

                ArrayList<OptimizableElement> elements = args.getParcelableArrayList(Groups.ELEMENTS_KEY);

                // A bundle that lacks the list under ELEMENTS_KEY leaves the grid empty.
                if (elements != null) {
                    elementsAdapter.addAll(elements);
                }
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // An AtomicLong lets the anonymous executor add to a total that onPostExecute reads later.
        // A plain local variable could not be reassigned from the inner class.
        AtomicLong cleanedFilesSize = new AtomicLong(0L);
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (OptimizableElement element : elementsAdapter.getSelectedElements()) {
                    // A stopped clean ends before the next file. Files already deleted stay
                    // deleted and their sizes stay counted.
                    if (isInterrupted())
                        break;

                    // packageName is used as the file path. Only a successful delete adds the
                    // element's size: selecting 2 MB and 3 MB files where the second delete fails
                    // reports 2 MB. The element leaves the grid in either case.
                    if (new File(element.packageName).delete())
                        cleanedFilesSize.set(cleanedFilesSize.get() + element.size);

                    elementsAdapter.removeItem(element);
                }
            }

            @Override
            public void onPostExecute() {
                // Splits the byte total into a number and a unit for the completion modal.
                HumanReadableSize size = Utils.convertHumanReadableBytes(cleanedFilesSize.get());
                showCompletionModal(new CompletionModalData(getString(R.string.largeFilesCompleteTitle), size.size, size.measure));
            }

            @Override
            public void onExecutionFinished() {
                // Runs once the work has finished, restoring the normal layout.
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

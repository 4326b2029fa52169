/*
 * Shows the saved clipboard history, lets the user pick an entry into the system clipboard and an
 * editable field, and saves, deletes or clears entries through ClipboardItemViewModel. onAttach
 * creates the view models and registers their observers with the fragment as owner, and
 * onCreateView then builds the list and asks for the view models again, because onDestroyView sets
 * them to null. currentSelected is the state shared by row clicks, deletes, saved edits and clean.
 * An adapter data observer selects the top entry the first time data arrives, controlled by
 * firstLoad.
 */
package com.drametia.clgsgdr.clipboardMessage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.ViewModels.ClipboardFragmentViewModel;
import com.drametia.clgsgdr.ViewModels.ClipboardItemViewModel;
import com.drametia.clgsgdr.ViewModels.EventObserver;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.domain.ClipboardItemEntity;
import com.drametia.clgsgdr.fragmentWrapper.BackAction;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.main.userMenu.settings.SettingsFragment;
import com.drametia.clgsgdr.utils.Constants;
import com.yandex.metrica.YandexMetrica;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClipboardMessageFragment extends FragmentWrapper<ClipboardMessageAdapter> {
    private static final String TAG = ClipboardMessageFragment.class.getSimpleName();

    public static final String CLIPBOARD_NOTIFICATIONS_ACTION_TYPE = "procleaner.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE";

    private View view;
    private EditText selectedItemMessage;

    private ClipboardItemViewModel model;
    private ClipboardFragmentViewModel stateUIModel;

    private ClipboardItemEntity currentSelected;

    /**
     * Stays true until a non-empty top entry has been auto-selected, and is set back to true after
     * a saved edit so the next insertion selects the top entry again.
     */
    private AtomicBoolean firstLoad = new AtomicBoolean(true);

    private void setClipboardMessage(String message) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the package name, and the text is the entry's message.
        ClipData clip = ClipData.newPlainText(Application.packageName, message);
        clipboard.setPrimaryClip(clip);
    }

    private void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // clearPrimaryClip only exists from API 28, so older versions overwrite the clip with an
        // empty one instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.clearPrimaryClip();
        } else {
            ClipData clip = ClipData.newPlainText(null, null);
            clipboard.setPrimaryClip(clip);
        }
    }

    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);

            // Only a single insertion at positions 0 to 15 scrolls the list. For example, a new
            // clip landing at 0 scrolls it into view, while a page load of 20 items does not.
            if (positionStart <= 15 && itemCount == 1) {
                elementsList.scrollToPosition(positionStart);
            }

            // The flag is cleared only after a non-empty top item is found, so a first batch that
            // is empty or placeholder-only keeps auto-selection armed.
            if (firstLoad.get()) {
                if (elementsList.getAdapter() instanceof ClipboardMessageAdapter) {
                    ClipboardItemEntity item = ((ClipboardMessageAdapter) elementsList.getAdapter()).getItemAtPosition(0);
                    if (item != null && !TextUtils.isEmpty(item.getClipboardMessage())) {
                        currentSelected = item;
                        selectedItemMessage.setText(item.getClipboardMessage());
                        setClipboardMessage(item.getClipboardMessage());
                        firstLoad.set(false);
                    }
                }
            }
        }
    };

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(ClipboardItemEntity entity) {
            // stateUIModel is null between onDestroyView and the next onCreateView.
            if (stateUIModel != null) {
                stateUIModel.discardClipboardChanges();
            }

            currentSelected = entity;
            selectedItemMessage.setText(entity.getClipboardMessage());
            setClipboardMessage(entity.getClipboardMessage());
        }

        @Override
        public void onDeleteItemClick(View view, ClipboardItemEntity entity) {
            // Relies on the entity's equals. Deleting the selected entry also empties the field
            // and the system clipboard, while deleting any other entry leaves both unchanged.
            if (entity.equals(currentSelected)) {
                currentSelected = null;
                selectedItemMessage.setText("");
                clearClipboard();
            }
            YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.CLIPBOARD_MSG_ONE_PARAM);
            model.deleteClipboardItem(entity, getContext().getApplicationContext());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.clipboard_manager_fragment_view, null);

        setBackAction(BackAction.POP_BACK);
        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());
        view.findViewById(R.id.ivClipboardSettingsButton).setOnClickListener(v -> FragmentWrapper.openFragment(getChildFragmentManager(), new SettingsFragment()));


        selectedItemMessage = view.findViewById(R.id.tvClipboardText);

        // Only the state model is told here; the isCurrentClipboardEdited observer in onAttach
        // switches the button label and the field's editability.
        view.findViewById(R.id.tvEditCurrentClipboard).setOnClickListener(v -> stateUIModel.setCurrentClipboardEdited());


        elementsAdapter = new ClipboardMessageAdapter(onItemClickListener);
        // Stable ids work because the adapter's getItemId returns entity ids.
        elementsAdapter.setHasStableIds(true);
        elementsList = view.findViewById(R.id.clipboardMessageList);
        elementsList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        elementsList.setAdapter(elementsAdapter);
        elementsList.setHasFixedSize(true);
        elementsView = elementsList;

        // Paired with the unregister call in onDestroyView, since the observer refers to
        // elementsList and selectedItemMessage of the current view.
        elementsAdapter.registerAdapterDataObserver(adapterDataObserver);

        elementsEmptyView = view.findViewById(R.id.clipboardEmptyView);
        loadingView = view.findViewById(R.id.loadingView);
        cleanButton = view.findViewById(R.id.cleanButton);

        cleanButton.setOnClickListener(v -> clean());

        // onAttach does not run again when the view comes back, and onDestroyView dropped these
        model = ViewModelProviders.of(this).get(ClipboardItemViewModel.class);
        stateUIModel = ViewModelProviders.of(this).get(ClipboardFragmentViewModel.class);

        // Sets the view model's filter text to empty once the model is available.
        scan();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        model = ViewModelProviders.of(this).get(ClipboardItemViewModel.class);
        // Initialization comes before observing clipboardItemAllList, the field read on the next
        // line.
        model.initAllClipboardItems(Application.getDatabase().clipboardItemDao());
        // Owned by the fragment, not the view, so it survives view recreation. LiveData delivers
        // only once the owner is started, which is after onCreateView has created elementsAdapter.
        model.clipboardItemAllList.observe(this, list -> {
            try {
                // The commit callback runs setWorkingLayout after the diff is applied, so its
                // count check sees the new list.
                elementsAdapter.submitList(list, this::setWorkingLayout);
            } catch (Exception e) {
                Logger.get().writeLog(this, LogLevel.ERROR, e);
            }
        });


        stateUIModel = ViewModelProviders.of(this).get(ClipboardFragmentViewModel.class);

        // When editing starts, the field is enabled, focused, has its cursor put at the end and
        // shows the keyboard; when editing ends, the field is disabled.
        stateUIModel.isCurrentClipboardEdited.observe(this, new EventObserver<>(isEdited -> {
            if (isEdited) {
                ((Button) view.findViewById(R.id.tvEditCurrentClipboard)).setText("Save");
                selectedItemMessage.setEnabled(true);
                selectedItemMessage.requestFocus();
                selectedItemMessage.setSelection(selectedItemMessage.length());

                // Uses the context handed to onAttach, which is captured by the lambda.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(selectedItemMessage, InputMethodManager.SHOW_IMPLICIT);
            } else {
                ((Button) view.findViewById(R.id.tvEditCurrentClipboard)).setText("Edit");
                selectedItemMessage.setEnabled(false);
            }
        }));

        stateUIModel.applyChanges.observe(this, new EventObserver<>(shouldApply -> {
            // Four cases: selected and blank deletes the entry; selected and not blank saves an
            // edited copy; nothing selected and not blank inserts a new entry; nothing selected
            // and blank does nothing.
            if (shouldApply) {
                if (currentSelected != null) {
                    // Whitespace-only text such as "  " counts as empty, so the entry is deleted
                    // rather than saved.
                    if (TextUtils.isEmpty(selectedItemMessage.getText()) || selectedItemMessage.getText().toString().trim().isEmpty()) {
                        model.deleteClipboardItem(currentSelected, getContext().getApplicationContext());
                        clearClipboard();
                        currentSelected = null;
                    } else {
                        // a new entity: the shown list holds the old one, and the adapter redraws only what differs from it
                        ClipboardItemEntity edited = new ClipboardItemEntity(selectedItemMessage.getText().toString(), new Date(System.currentTimeMillis()));
                        // Keeps the old id, which the adapter's diff and stable ids use to match
                        // the row.
                        edited.setId(currentSelected.getId());
                        currentSelected = edited;
                        model.insertClipboardItem(currentSelected);
                        setClipboardMessage(currentSelected.getClipboardMessage());
                        // Re-arms auto-selection for the insertion that follows the save.
                        firstLoad.set(true);
                    }
                } else {
                    if (!TextUtils.isEmpty(selectedItemMessage.getText()) && !selectedItemMessage.getText().toString().trim().isEmpty()) {
                        currentSelected = new ClipboardItemEntity(selectedItemMessage.getText().toString(), new Date(System.currentTimeMillis()));
                        model.insertClipboardItem(currentSelected);
                        setClipboardMessage(currentSelected.getClipboardMessage());
                    }
                }
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The observer is removed and the adapter detached before the view goes away. The view
        // models are set to null and fetched again in onCreateView.
        elementsAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        elementsList.setAdapter(null);

        model = null;
        stateUIModel = null;

        view = null;

        super.onDestroyView();
    }

    @Override
    public String getBoostTitle(Context mContext) {
        return null;
    }

    @Override
    protected void onRuntimeModeSet(String mode) {
    }

    @Override
    protected void setWorkingLayout() {
        super.setWorkingLayout();
        // The clean button is hidden while the list is empty and shown otherwise.
        if (elementsAdapter.getItemCount() == 0) {
            cleanButton.setVisibility(View.GONE);
        } else {
            cleanButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void scan() {
        if (model != null) {
            model.filterTextAll.setValue("");
        }
    }

    @Override
    protected void clean() {
        // The event is reported even when model is null, and the selection and field are cleared
        // in either case.
        YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.CLIPBOARD_MSG_ALL_PARAM);
        if (model != null) {
            model.deleteAllClipboardItem(getContext().getApplicationContext());
        }

        currentSelected = null;
        selectedItemMessage.setText(null);
    }

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.ON_START;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.BACKBUTTON_NATIVE;
    }
}

/*
 * Lists duplicate groups as rows, each showing a date and a horizontal inner list of the group's
 * photos, backed by a DuplicatesElementsAdapter. Each group remembers the holder it is bound to,
 * so bulk selection changes refresh only inner rows on screen. addElement posts the list change to
 * the UI thread; clear() empties the list at once and posts only the notification.
 * getSelectedElements gathers the checked photos across all groups for deletion.
 */
package com.drametia.clgsgdr.duplicatedPhotos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DuplicatesAdapter extends RecyclerView.Adapter<DuplicatesAdapter.DuplicatesViewHolder> {
    private final Activity context;
    private final List<DuplicatesElementsGroup> elementsGroup = new ArrayList<>();
    /**
     * Passed as the payload of each inner notifyItemChanged call after a bulk selection change.
     */
    static final String SELECTION_CHANGED_PAYLOAD = "selectionChanged";

    class DuplicatesViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        RecyclerView elements;

        DuplicatesViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.elementsDate);
            elements = view.findViewById(R.id.elementsView);
        }
    }

    static class DuplicatesElementsGroup {
        Date date;
        List<DuplicatesElement> duplicates;
        /**
         * Holder this group is bound to; set in onBindViewHolder, cleared in onViewRecycled, and
         * null while the group is off screen.
         */
        DuplicatesViewHolder elementsViewHolder;

        DuplicatesElementsGroup(Date date, List<DuplicatesElement> duplicates) {
            this.date = date;
            this.duplicates = duplicates;
        }
    }

    DuplicatesAdapter(Activity context) {
        this.context = context;
    }

    void addElement(DuplicatesElementsGroup group) {
        // The list changes on the UI thread, together with its notification
        context.runOnUiThread(() -> {
            elementsGroup.add(group);
            // indexOf returns the first occurrence, which is the appended position as long as each
            // group is added once.
            notifyItemInserted(elementsGroup.indexOf(group));
        });
    }

    /**
     * Collects checked elements group by group in list order; empty when nothing is checked or the
     * list was cleared.
     */
    List<DuplicatesElement> getSelectedElements() {
        List<DuplicatesElement> list = new ArrayList<>();
        for (DuplicatesElementsGroup x : elementsGroup) {
            for (DuplicatesElement y : x.duplicates) {
                if (y.isChecked()) {
                    list.add(y);
                }
            }
        }
        return list;
    }

    /**
     * Each element goes through changeCheckingState, so switching on leaves user-unchecked photos
     * alone; the group's visible inner rows are then refreshed on the UI thread.
     */
    void changeSelectionForItems(boolean newState) {
        for (int i = 0; i < elementsGroup.size(); i++) {
            DuplicatesElementsGroup it = elementsGroup.get(i);
            for (DuplicatesElement x : it.duplicates) {
                x.changeCheckingState(newState);
            }

            context.runOnUiThread(() -> {
                notifyItemsUpdated(it, SELECTION_CHANGED_PAYLOAD);
            });
        }
    }

    /**
     * The list is emptied at once on the calling thread, while the notification is posted to the
     * UI thread.
     */
    void clear() {
        elementsGroup.clear();
        context.runOnUiThread(() -> {
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public DuplicatesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new DuplicatesViewHolder(inflater.inflate(R.layout.duplicated_photos_group_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DuplicatesViewHolder duplicatesViewHolder, int position) {
        // Remembering the holder lets notifyItemsUpdated reach this group's inner list later.
        DuplicatesElementsGroup elementsGroup = this.elementsGroup.get(position);
        elementsGroup.elementsViewHolder = duplicatesViewHolder;

        // Dates show as day/month/two-digit year, for example 05/03/21.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.US);
        duplicatesViewHolder.date.setText(sdf.format(elementsGroup.date));

        // Each bind creates a fresh inner adapter and configures the horizontal inner list before
        // handing it the group's elements.
        final DuplicatesElementsAdapter elementsAdapter = new DuplicatesElementsAdapter(context);
        duplicatesViewHolder.elements.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        duplicatesViewHolder.elements.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Leaves 4 pixels after every photo in the row.
                outRect.right = 4;
            }
        });
        // With no item animator, payload refreshes redraw rows in place without change animations.
        duplicatesViewHolder.elements.setItemAnimator(null);
        duplicatesViewHolder.elements.setAdapter(elementsAdapter);
        duplicatesViewHolder.elements.setHasFixedSize(true);
        // Up to 50 off-screen photo views are kept without rebinding.
        duplicatesViewHolder.elements.setItemViewCacheSize(50);
        duplicatesViewHolder.elements.setDrawingCacheEnabled(true);
        duplicatesViewHolder.elements.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        elementsAdapter.setElements(elementsGroup.duplicates);
    }

    @Override
    public void onViewRecycled(@NonNull DuplicatesViewHolder holder) {
        // The position can be -1 (RecyclerView.NO_POSITION) or past the end after clear(), hence
        // the range check before clearing the group's holder.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < elementsGroup.size()) {
            DuplicatesElementsGroup group = elementsGroup.get(position);
            group.elementsViewHolder = null;
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return elementsGroup.size();
    }

    /**
     * Does nothing for a group that is not bound; otherwise notifies every inner position, one
     * call per element, with the payload.
     */
    private void notifyItemsUpdated(DuplicatesElementsGroup group, Object payload) {
        if (group.elementsViewHolder == null) {
            return;
        }

        List<DuplicatesElement> duplicates = ((DuplicatesElementsAdapter)group.elementsViewHolder.elements.getAdapter()).getElements();
        for (int j = 0; j < duplicates.size(); j++) {
            group.elementsViewHolder.elements.getAdapter().notifyItemChanged(j, payload);
        }
    }
}

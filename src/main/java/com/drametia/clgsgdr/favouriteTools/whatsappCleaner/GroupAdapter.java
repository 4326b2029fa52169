/*
 * Shows one RecyclerView row per Group with its logo, title, file count and human-readable total
 * size. On bind it installs itself as the group's size listener, so any size change rewrites that
 * row's labels and rebinds it. The clean button calls onCleaningStart() and then clean(); a click
 * on the row calls onElementClicked().
 */
package com.drametia.clgsgdr.favouriteTools.whatsappCleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class GroupAdapter extends RecyclerView.Adapter<GroupAdapterViewHolder> {
    private final List<Group> groupsList = new ArrayList<>();
    private final Context context;

    GroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to rows already held rather than replacing them, then redraws every row.
     */
    void setItems(Collection<Group> result) {
        groupsList.addAll(result);
        notifyDataSetChanged();
    }

    @Override
    public GroupAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.whatsapp_group_view, parent, false);
        return new GroupAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupAdapterViewHolder holder, int position) {
        final Group group = groupsList.get(position);

        // A group holds one size listener, so each bind replaces the previous one; the lambda
        // captures this holder and position.
        group.setOnSizeChanged((oldSize, newSize) -> {
            holder.elementsCountTitle.setText(context.getString(R.string.whatsAppCleanerFilesTitle, group.getElementsCount()));
            holder.elementsSizeTitle.setText(context.getString(R.string.whatsAppCleanerFilesSizeTitle, Utils.convertHumanReadableBytes(group.getSize()).toString()));
            // Triggers onBindViewHolder again for this position, which reinstalls the listener and
            // resets the labels from the group.
            notifyItemChanged(position);
        });

        holder.groupLogo.setImageResource(group.getLogoID());
        holder.groupTitle.setText(group.getTitle());
        holder.elementsCountTitle.setText(context.getString(R.string.whatsAppCleanerFilesTitle, group.getElementsCount()));
        holder.elementsSizeTitle.setText(context.getString(R.string.whatsAppCleanerFilesSizeTitle, Utils.convertHumanReadableBytes(group.getSize()).toString()));

        // onCleaningStart() must run first so the onCleaningComplete() that deleteFiles sends at
        // the end is forwarded to the element listener.
        holder.cleanButton.setOnClickListener(v -> {
            group.onCleaningStart();
            group.clean();
        });
        holder.itemView.setOnClickListener(v -> group.onElementClicked());
    }

    @Override
    public int getItemCount() {
        return groupsList.size();
    }
}

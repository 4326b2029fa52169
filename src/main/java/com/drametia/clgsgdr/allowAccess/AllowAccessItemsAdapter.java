/*
 * Binds AllowAccessItem rows to the allow_access_item_view layout for a RecyclerView. Each row
 * shows the item's start icon, end icon and description. The adapter keeps its own list, which
 * setItems fills.
 */
package com.drametia.clgsgdr.allowAccess;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AllowAccessItemsAdapter extends RecyclerView.Adapter<AllowAccessItemsAdapter.AllowAccessItemViewHolder> {
    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private List<AllowAccessItem> accessItems = new ArrayList<>();

    /**
     * Looks up the three child views once per inflated row, so binding does not search the layout
     * again.
     */
    class AllowAccessItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView startIconView;
        private final ImageView endIconView;
        private final TextView description;

        AllowAccessItemViewHolder(@NonNull View itemView) {
            super(itemView);

            startIconView = itemView.findViewById(R.id.toolStartIcon);
            endIconView = itemView.findViewById(R.id.toolEndIcon);
            description = itemView.findViewById(R.id.toolDescription);
        }
    }

    @NonNull
    @Override
    public AllowAccessItemsAdapter.AllowAccessItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent to get correct layout params but not attached; RecyclerView
        // attaches it itself.
        return new AllowAccessItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.allow_access_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AllowAccessItemsAdapter.AllowAccessItemViewHolder holder, int position) {
        holder.startIconView.setImageResource(accessItems.get(position).startIconID);
        holder.endIconView.setImageResource(accessItems.get(position).endIconID);
        holder.description.setText(accessItems.get(position).description);
    }

    @Override
    public int getItemCount() {
        return accessItems.size();
    }

    /**
     * Appends to the current rows rather than replacing them, so calling it twice shows both sets.
     * notifyDataSetChanged then redraws every row.
     */
    public void setItems(Collection<AllowAccessItem> items) {
        accessItems.addAll(items);
        notifyDataSetChanged();
    }
}

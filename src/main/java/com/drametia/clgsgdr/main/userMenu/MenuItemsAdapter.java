/*
 * Shows MenuItems as RecyclerView rows: onCreateViewHolder inflates a row layout, the holder
 * caches its icon and text views, and onBindViewHolder copies the item at each position into them
 * and attaches the item's click listener.
 */
package com.drametia.clgsgdr.main.userMenu;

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

public class MenuItemsAdapter extends RecyclerView.Adapter<MenuItemsAdapter.MenuItemViewHolder> {

    class MenuItemViewHolder extends RecyclerView.ViewHolder{
        private final ImageView iconView;
        private final TextView title;
        private final TextView description;

        MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.toolIcon);
            this.title = itemView.findViewById(R.id.toolTitle);
            this.description = itemView.findViewById(R.id.toolDescription);
        }
    }

    /**
     * Starts empty, so no rows are shown until setItems is called.
     */
    private List<MenuItem> itemsList = new ArrayList<>();

    @NonNull
    @Override
    public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_tool_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
        holder.iconView.setImageResource(this.itemsList.get(position).iconID);
        holder.title.setText(this.itemsList.get(position).title);
        holder.description.setText(this.itemsList.get(position).description);

        // The listener is set on every bind because a recycled row would otherwise keep the
        // previous item's action.
        holder.itemView.setOnClickListener(this.itemsList.get(position).clickListener);
    }

    @Override
    public int getItemCount() {
        return this.itemsList.size();
    }

    public void setItems(Collection<MenuItem> items){
        // Items are appended, not replaced: calling setItems twice with the same list shows every
        // entry twice; notifyDataSetChanged then redraws all rows.
        this.itemsList.addAll(items);
        this.notifyDataSetChanged();
    }
}

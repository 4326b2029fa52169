/*
 * Shows FavouriteTool items as rows with an icon, title and description. Tapping anywhere on a row
 * runs that tool's click listener, which also records the time it was used.
 */
package com.drametia.clgsgdr.favouriteTools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavouriteToolsAdapter extends RecyclerView.Adapter<FavouriteToolsAdapter.FavouriteToolViewHolder> {

    class FavouriteToolViewHolder extends RecyclerView.ViewHolder{
        private final ImageView iconView;
        private final TextView title;
        private final TextView description;
        private final ImageButton button;

        FavouriteToolViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.toolIcon);
            this.title = itemView.findViewById(R.id.toolTitle);
            this.description = itemView.findViewById(R.id.toolDescription);
            this.button = itemView.findViewById(R.id.toolButton);
        }
    }

    private List<FavouriteTool> toolsList = new ArrayList<>();

    @NonNull
    @Override
    public FavouriteToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FavouriteToolViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_tool_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FavouriteToolViewHolder holder, int position) {
        holder.iconView.setImageResource(this.toolsList.get(position).iconID);
        holder.title.setText(this.toolsList.get(position).title);
        holder.description.setText(this.toolsList.get(position).description);

        // The listener is attached to the whole row, not to the row's ImageButton.
        holder.itemView.setOnClickListener(this.toolsList.get(position).clickListener);
    }

    @Override
    public int getItemCount() {
        return this.toolsList.size();
    }

    /**
     * Appends to the current items instead of replacing them, so calling this twice shows every
     * tool twice.
     */
    public void setItems(Collection<FavouriteTool> items){
        this.toolsList.addAll(items);
        this.notifyDataSetChanged();
    }
}

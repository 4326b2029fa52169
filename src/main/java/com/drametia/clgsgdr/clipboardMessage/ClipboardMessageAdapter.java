/*
 * Displays clipboard history entries in a paged RecyclerView, each row showing the message and its
 * creation time as relative text. The diff callback matches rows by entity id, then compares them
 * with the entity's equals, so a new paged list rebinds only rows that changed. Taps on a row's
 * content and on its more button go to the OnItemClickListener passed to the constructor.
 * getItemId returns the entity id so stable ids follow the entry, and getItemAtPosition adds a
 * bounds check in front of getItem.
 */
package com.drametia.clgsgdr.clipboardMessage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.domain.ClipboardItemEntity;
import com.drametia.clgsgdr.utils.Utils;

public class ClipboardMessageAdapter extends PagedListAdapter<ClipboardItemEntity, ClipboardMessageAdapter.OrderHolder> {
    private static DiffUtil.ItemCallback<ClipboardItemEntity> DIFF_CALLBACK = new DiffUtil.ItemCallback<ClipboardItemEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull ClipboardItemEntity oldItem, @NonNull ClipboardItemEntity newItem) {

            // Identity is the id alone, compared with equals because getId returns an object, so
            // an edited entry with the same id counts as the same row.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ClipboardItemEntity oldItem, @NonNull ClipboardItemEntity newItem) {
            // Depends entirely on the entity's equals; the row is rebound only when this returns
            // false.
            return oldItem.equals(newItem);
        }
    };

    private final OnItemClickListener listener;

    ClipboardMessageAdapter(OnItemClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.clipboard_manager_item_view, parent, false);

        return new OrderHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
        // NO_POSITION is -1, so this turns away any negative position before getItem is called.
        if (position <= RecyclerView.NO_POSITION) {
            return;
        }

        // With placeholders enabled, getItem returns null for a slot whose page has not loaded
        // yet, and the row is left unbound.
        ClipboardItemEntity item = getItem(position);
        if (item != null) {
            try {
                holder.clipboardItemMessage.setText(item.getClipboardMessage());
                holder.clipboardItemDate.setText(Utils.getRelativeTime(item.getCreationTime()));
                // The listeners are set on every bind and capture this bind's item, so a recycled
                // holder always reports the entry it shows now.
                holder.clickableContent.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                });

                holder.moreButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onDeleteItemClick(v, item);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        ClipboardItemEntity item = getItem(position);
        if (item != null) {
            // The id is narrowed to int and then widened to long; a placeholder falls back to its
            // position.
            return item.getId().intValue();
        } else {
            return position;
        }
    }

    class OrderHolder extends RecyclerView.ViewHolder {
        private TextView clipboardItemMessage;
        private TextView clipboardItemDate;
        private View clickableContent;
        private ImageView moreButton;

        OrderHolder(View itemView) {
            super(itemView);

            clipboardItemMessage = itemView.findViewById(R.id.tvClipboardMsg);
            clipboardItemDate = itemView.findViewById(R.id.tvClipboardMsgTime);

            clickableContent = itemView.findViewById(R.id.llClickableContent);
            moreButton = itemView.findViewById(R.id.ivMoreButton);
        }
    }

    public ClipboardItemEntity getItemAtPosition(int position) {
        // Returns null at or past the end, for example position 3 when the count is 3.
        if (getItemCount() > 0 && getItemCount() > position) {
            return getItem(position);
        }

        return null;
    }
}

/*
 * RecyclerView adapter that shows one row per Junk category and binds each row to that Junk's
 * state. On bind it installs the row's label and visibility listeners on the Junk, so later size
 * changes rewrite the label text and hide() removes the row. It then wires the expander, the
 * checkbox and the nested element list. clear destroys each Junk, which detaches those listeners,
 * before it empties the list.
 */
package com.drametia.clgsgdr.junkCleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class JunkAdapter extends RecyclerView.Adapter<JunkAdapterViewHolder> {

    private final List<Junk> junksList = new ArrayList<>();
    private final Context context;

    JunkAdapter(Context context) {
        this.context = context;
    }

    void setItems(Collection<Junk> collection) {
        // Appends to the current rows rather than replacing them, so calling this twice without
        // clear shows each category twice.
        junksList.addAll(collection);
        notifyDataSetChanged();
    }

    void removeAt(Junk junk) {
        // Removes the item from the backing list only; this method sends no change notification.
        junksList.remove(junk);
    }

    @Override
    public JunkAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new JunkAdapterViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.junk_view, viewGroup, false)
        );
    }

    @Override
    public void onBindViewHolder(final JunkAdapterViewHolder viewHolder, int position) {
        Junk junk = junksList.get(position);
        // Holders are recycled, so each bind replaces the listener, and size updates reach the row
        // that now shows this Junk.
        junk.setLabelSizeListener((oldSize, newSize) -> viewHolder.sizeLabelView.setText(Utils.convertHumanReadableBytes(newSize).toString()));
        junk.setOnVisibilityChanged(isVisible -> viewHolder.junkView.setVisibility(isVisible ? View.VISIBLE : View.GONE));

        viewHolder.iconView.setImageResource(junk.getIcon());
        viewHolder.titleView.setText(junk.getTitle());

        viewHolder.expanderView.setVisibility(junk.isExpandable() ? View.VISIBLE : View.GONE);
        // The "expand" label copies the expander's visibility, so both show or hide together.
        viewHolder.expanderLabelView.setVisibility(viewHolder.expanderView.getVisibility());
        viewHolder.expanderView.setImageResource(junk.isExpanded() ? R.drawable.collapse_icon : R.drawable.expand_icon);
        viewHolder.expanderView.setOnClickListener(v -> {
            // The click handler reads the flag before flipping it: while expanded it shows the
            // placeholder, hides the list and shows the expand icon, and setExpanded comes last so
            // these reads see the old state.
            viewHolder.elementsListPlaceholder.setVisibility(junk.isExpanded() ? View.VISIBLE : View.GONE);
            viewHolder.elementsListView.setVisibility(junk.isExpanded() ? View.GONE : View.VISIBLE);
            viewHolder.expanderView.setImageResource(junk.isExpanded() ? R.drawable.expand_icon : R.drawable.collapse_icon);
            junk.setExpanded(!junk.isExpanded());
        });
        viewHolder.expanderView.setEnabled(junk.isEnabled());

        viewHolder.sizeLabelView.setText(Utils.convertHumanReadableBytes(junk.getSize()).toString());
        // The active label background is used when the Junk is enabled or expandable; otherwise
        // the disabled background is used.
        if (junk.isEnabled() || junk.isExpandable()) {
            viewHolder.sizeLabelView.setBackground(ContextCompat.getDrawable(context, R.drawable.element_label_bg));
        } else {
            viewHolder.sizeLabelView.setBackground(ContextCompat.getDrawable(context, R.drawable.element_label_disable_bg));
        }

        // Detach the previous junk's listener before updating the recycled checkbox
        viewHolder.checkBoxView.setOnCheckedChangeListener(null);
        viewHolder.checkBoxView.setChecked(junk.isChecked());
        // Toggling the row checkbox calls setChecked, which changes the selection of every element
        // in this Junk.
        viewHolder.checkBoxView.setOnCheckedChangeListener((v, isChecked) -> junk.setChecked(isChecked));
        viewHolder.checkBoxView.setEnabled(junk.isEnabled());

        viewHolder.elementsListView.setLayoutManager(new LinearLayoutManager(context));
        // Each row's nested list shows that Junk's own elements adapter, so elements added later
        // appear under the right category.
        viewHolder.elementsListView.setAdapter(junk.getElementsAdapter());
    }

    @Override
    public int getItemCount() {
        return junksList.size();
    }

    void clear() {
        // Destroying before clearing drops the listeners that still point at row views, so later
        // size or visibility events do not touch those views.
        for (Junk junk : junksList) {
            junk.destroy();
        }
        junksList.clear();
        notifyDataSetChanged();
    }

}

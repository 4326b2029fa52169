/*
 * Feeds a ViewPager header with pages built from a list of HeaderItem records, one inflated page
 * per item. A MESSAGE item gets a layout with text, description and image only; every other type
 * gets a layout with a button whose click passes that item's HeaderType to the OnBoostClick
 * listener given to the constructor. addItem and reset change the list the constructor received
 * and then call notifyDataSetChanged. Because getItemPosition always returns POSITION_NONE, each
 * such change makes the pager throw away and rebuild every page. isFullyOptimized reports whether
 * the first item is a MESSAGE.
 */
package com.drametia.clgsgdr.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.viewpager.widget.PagerAdapter;

import com.drametia.clgsgdr.R;

import java.util.List;

public class HeaderSliderAdapter extends PagerAdapter {

    /**
     * Called from the button of any non-MESSAGE page with that page's type; set only in the
     * constructor.
     */
    private OnBoostClick mClickListener;

    public interface OnBoostClick {
        void onClick(HeaderType headerType);
    }

    /**
     * Appends to the end, so pages show in the order of the calls; notifyDataSetChanged then makes
     * the pager ask for every page again.
     */
    public void addItem(@NonNull HeaderItem headerItem) {
        mData.add(headerItem);
        notifyDataSetChanged();
    }

    /**
     * Empties the list; since every page reports POSITION_NONE, the pager drops all pages it has
     * built.
     */
    void reset() {
        mData.clear();
        notifyDataSetChanged();
    }

    boolean isFullyOptimized() {
        // The isEmpty check keeps get(0) from throwing and makes an empty list give false.
        return !mData.isEmpty() && mData.get(0).getType() == HeaderType.MESSAGE;
    }

    private Context mContext;
    /**
     * Held as passed to the constructor; addItem and reset change this same list, so the caller's
     * list and this adapter always see the same items.
     */
    private List<HeaderItem> mData;

    HeaderSliderAdapter(Context mContext, List<HeaderItem> mData, OnBoostClick clickListener) {
        this.mContext = mContext;
        this.mData = mData;
        this.mClickListener = clickListener;
    }

    /**
     * MESSAGE selects the buttonless layout in instantiateItem; every other value selects the
     * buttoned layout and is handed back to OnBoostClick on click.
     */
    public enum HeaderType {
        MESSAGE,
        JUNK_CLEANER,
        SPEED_BOOSTER,
        CPU_COOLER,
        BATTERY_SAVER,
        NOTIFICATIONS_CLEANER,
        DUPLICATED_PHOTOS,
        LARGE_FILES
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        if (mData.get(position).getType() == HeaderType.MESSAGE) {
            // Inflated with no parent so it can be attached to the container at the end of this
            // method.
            view = layoutInflater.inflate(R.layout.item_header_slider_all_cleaned, null);
            TextView title = view.findViewById(R.id.message);
            title.setText(mData.get(position).getText());

            TextView description = view.findViewById(R.id.boostDescription);
            description.setText(mData.get(position).getDescription());

            // If the drawable can't be loaded, the ImageView keeps whatever the layout gives it.
            Drawable drawable = AppCompatResources.getDrawable(container.getContext(), mData.get(position).getDrawableResId());
            if (drawable != null) {
                ((ImageView)view.findViewById(R.id.ivSmile)).setImageDrawable(drawable);
            }
        } else {
            view = layoutInflater.inflate(R.layout.item_header_slider, null);
            TextView message = view.findViewById(R.id.message);
            TextView boostDescription = view.findViewById(R.id.boostDescription);
            FrameLayout btnBoost = view.findViewById(R.id.btnBoost);
            TextView btnBoostText = view.findViewById(R.id.btnBoostText);

            Drawable drawable = AppCompatResources.getDrawable(container.getContext(), mData.get(position).getDrawableResId());
            if (drawable != null) {
                ((ImageView)view.findViewById(R.id.ivSmile)).setImageDrawable(drawable);
            }

            message.setText(mData.get(position).getText());
            boostDescription.setText(mData.get(position).getDescription());
            btnBoostText.setText(mData.get(position).getBtnText());


            // The type is read from the list when the button is clicked, using the position this
            // page was built for.
            btnBoost.setOnClickListener(v -> {
                mClickListener.onClick(mData.get(position).getType());
            });
        }

        // The pager expects instantiateItem to attach the view; without this the page would never
        // appear.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object){
        // POSITION_NONE marks every page stale, so after any notifyDataSetChanged all pages are
        // destroyed and instantiated again from the current list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == o;
    }

    /**
     * Content of one header page: text and description fill the two text views, btnText the button
     * label on non-MESSAGE pages, drawableResId the image, type the layout and click result.
     */
    public static class HeaderItem {

        private HeaderType type;
        private String text;
        private String subText;
        private String description;
        private String btnText;
        private int drawableResId;

        HeaderItem(String text, String subText, String description, String btnText, HeaderType type, int drawableResId) {
            this.text = text;
            this.subText = subText;
            this.description = description;
            this.btnText = btnText;
            this.type = type;
            this.drawableResId = drawableResId;
        }

        public String getText() {
            return text;
        }

        public String getSubText() {
            return subText;
        }

        public String getBtnText() {
            return btnText;
        }

        public HeaderType getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public int getDrawableResId() {
            return drawableResId;
        }
    }

}

/*
 * Draws one dot per page of the ViewPager given to setViewPager and dims all but the current
 * page's. The page listener re-highlights on each page switch, while the row is rebuilt only on
 * setViewPager and when the observer from getDataSetObserver is notified, which the caller must
 * register on the pager's adapter.
 */
package com.drametia.clgsgdr.utils.customUI;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.drametia.clgsgdr.R;

/**
 * A row of dots, one per page of a ViewPager, the current page's dot marked.
 */
public class DotsIndicator extends LinearLayout {

    private static final int DOT_SIZE_DP = 8;
    private static final int DOT_MARGIN_DP = 4;
    private static final float UNSELECTED_DOT_ALPHA = 0.3f;

    /**
     * Null until setViewPager; createDots throws if the observer fires before then, and the pager
     * must already have an adapter.
     */
    private ViewPager viewPager;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            createDots();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public DotsIndicator(Context context) {
        super(context);
        init();
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        createDots();
    }

    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    private void createDots() {
        // Old dots are removed first, so a rebuild never duplicates them.
        removeAllViews();

        float density = getResources().getDisplayMetrics().density;
        // dp is converted to pixels and truncated, e.g. 8 dp at density 2.75 gives 22 px and the 4
        // dp margin gives 11 px.
        int size = (int) (DOT_SIZE_DP * density);
        int margin = (int) (DOT_MARGIN_DP * density);
        int color = ContextCompat.getColor(getContext(), R.color.lightAccent2);

        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            GradientDrawable dotDrawable = new GradientDrawable();
            dotDrawable.setShape(GradientDrawable.OVAL);
            dotDrawable.setColor(color);

            View dot = new View(getContext());
            dot.setBackground(dotDrawable);

            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }

        // New dots start fully opaque, so the current page is re-highlighted after each rebuild.
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position past the last dot leaves every dot at 0.3 alpha.
            getChildAt(i).setAlpha(i == position ? 1f : UNSELECTED_DOT_ALPHA);
        }
    }
}

package com.drametia.clgsgdr.utils.customUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the main screen's tabs: its pages are switched by the bottom navigation only,
 * so that swipes reach the pages' own lists and sliders.
 */
public class TabPager extends ViewPager {

    public TabPager(Context context) {
        super(context);
    }

    public TabPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}

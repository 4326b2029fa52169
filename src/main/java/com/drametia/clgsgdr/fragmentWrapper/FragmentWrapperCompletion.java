/*
 * Base for result screens that FragmentWrapper adds on top of itself. The wrapper passes in a
 * native ad banner through setADBanner before showing the screen. popBack and runOnUiThread work
 * the same way as the wrapper's own.
 */
package com.drametia.clgsgdr.fragmentWrapper;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public abstract class FragmentWrapperCompletion extends Fragment
{
    /** Back action */
    protected BackAction backAction = BackAction.POP_MAIN;

    /** Interfaces */
    protected UnifiedNativeAd adBanner;

    public void popBack()
    {
        switch (backAction)
        {
            case POP_BACK:
                getFragmentManager().popBackStack();
                break;

            case POP_MAIN:
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    /** Internal methods */
    protected void setBackAction(BackAction action)
    {
        this.backAction = action;
    }

    public void setADBanner(UnifiedNativeAd adBanner)
    {
        this.adBanner = adBanner;
    }

    /**
     * Drops the runnable when the fragment has no activity or is not added.
     */
    public final void runOnUiThread(Runnable runnable)
    {
        final Activity activity = getActivity();
        if (activity != null && isAdded())
            activity.runOnUiThread(runnable);
    }
}

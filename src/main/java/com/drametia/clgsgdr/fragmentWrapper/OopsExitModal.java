/*
 * Shows a modal dialog whose message, button titles and type come from fragment arguments, with a
 * header icon and a native ad chosen by that type. popBack is overridden to shake the dialog
 * window, so the window is closed only from the OK and Cancel handlers, which call the base
 * popBack. Each handler first reports its result to a view model shared with the host activity.
 * The ad loader started in onCreateView calls adLoadedListener, which fills a detached ad layout
 * and places it in the banner container. onDestroyView cleans the banner and drops the listener.
 */
package com.drametia.clgsgdr.fragmentWrapper;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.ViewModels.ResultCodes;
import com.drametia.clgsgdr.ViewModels.SharedExitViewModel;
import com.drametia.clgsgdr.admob.ADLoader;
import com.drametia.clgsgdr.admob.ADMobID;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class OopsExitModal extends FragmentWrapperCompletion {

    /**
     * Values read from MESSAGE_TYPE; any other value makes onCreateView throw, and
     * OOPS_NOT_FULLY_OPTIMIZE is the only one whose result goes through setAppExit instead of
     * resultCode.
     */
    public static final int OOPS_NOT_FULLY_OPTIMIZE = 5;
    public static final int OOPS_BATTERY_SAVER = 4;
    public static final int OOPS_CPU_COOLER = 3;
    public static final int OOPS_SPEED_BOOSTER = 2;
    public static final int OOPS_JUNK_CLEAN = 1;
    public static final int INFO_DEFAULT = 0;

    /**
     * Argument keys; MESSAGE is required, while the two button titles fall back to string
     * resources when absent.
     */
    public static final String MESSAGE_TYPE = "ViewMessageTypeExtra";
    public static final String MESSAGE = "ViewContentMsgExtra";
    public static final String BTN_CANCEL_TITLE = "ViewBtnCancelTitleExtra";

    private View dialogWindowView;
    private View rootView;
    public static final String BTN_OK_TITLE = "ViewBtnOkTitleExtra";
    private SharedExitViewModel model;
    private FrameLayout adBannerView;
    private UnifiedNativeAdView adView;
    private int messageType;
    private ADLoader completionAD;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoping to the activity gives the same instance that the activity and its other
        // fragments get from this call, which is how the button results reach them.
        this.model = ViewModelProviders.of(getActivity()).get(SharedExitViewModel.class);
    }

    @Override
    public void popBack() {
        // shake the dialog window instead of closing it
        ObjectAnimator animator = ObjectAnimator.ofFloat(dialogWindowView, "translationX",
                0, 25, -25, 25, -25, 15, -15, 6, -6, 0);

        animator.setDuration(500);
        animator.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.oops_modal_view, container, false);
        dialogWindowView = rootView.findViewById(R.id.rlDialogWindow);

        setBackAction(BackAction.POP_BACK);
        // getArguments() must be non-null here; a missing title falls back to the default string
        // resource.
        String txt = getArguments().getString(BTN_OK_TITLE);

        if(txt == null) {
            txt = getContext().getString(R.string.oopsExitModalButtonOk);
        }

        Button button = rootView.findViewById(R.id.btnOk);
        button.setText(txt);
        button.setOnClickListener(v -> onOkClick());

        txt = getArguments().getString(BTN_CANCEL_TITLE);

        if(txt == null) {
            txt = getContext().getString(R.string.oopsExitModalButtonCancel);
        }

        button = rootView.findViewById(R.id.btnCancel);
        button.setText(txt);
        button.setOnClickListener(v -> onCancelClick());

        txt = getArguments().getString(MESSAGE);

        // Unlike the button titles, the message has no default, so a fragment created without
        // MESSAGE fails here.
        if(txt == null) {
            throw new RuntimeException("Can't create oop exit activity. Message is not set");
        }

        TextView tv = rootView.findViewById(R.id.tvMessage);
        tv.setText(txt);

        // create new completion ad instance
        completionAD = new ADLoader(getActivity(), ADMobID.JUNK_CLEANER);

        FrameLayout header = rootView.findViewById(R.id.flHeaderBgEffect);
        ImageView headerIcon = rootView.findViewById(R.id.ivHeaderIcon);

        // A missing type reads as INFO_DEFAULT. Each case picks the header icon and the ad unit
        // passed to loadBanner; the listener reads adBannerView and adView, which are assigned
        // only after this switch.
        messageType = getArguments().getInt(MESSAGE_TYPE, INFO_DEFAULT);
        switch (messageType) {
            case OOPS_NOT_FULLY_OPTIMIZE:
                headerIcon.setImageResource(R.drawable.oops_warning);
                completionAD.loadBanner(ADMobID.BACKBUTTON_NATIVE, adLoadedListener);
                break;
            case OOPS_BATTERY_SAVER:
                completionAD.loadBanner(ADMobID.BATTERY_SAVER_NATIVE, adLoadedListener);
                headerIcon.setImageResource(R.drawable.oops_battery);
                break;
            case OOPS_CPU_COOLER:
                completionAD.loadBanner(ADMobID.CPU_COOLER_NATIVE, adLoadedListener);
                headerIcon.setImageResource(R.drawable.oops_cooler);
                break;
            case OOPS_SPEED_BOOSTER:
                completionAD.loadBanner(ADMobID.SPEED_BOOSTER_NATIVE, adLoadedListener);
                headerIcon.setImageResource(R.drawable.oops_speedometer);
                break;
            case OOPS_JUNK_CLEAN:
                completionAD.loadBanner(ADMobID.JUNK_CLEANER_NATIVE, adLoadedListener);
                headerIcon.setImageResource(R.drawable.oops_trash);
                break;
            case INFO_DEFAULT:
                headerIcon.setImageResource(R.drawable.oops_info);
                // Only the info type also replaces the header background.
                header.setBackground(getResources().getDrawable(R.drawable.oops_header_bg_1));
                completionAD.loadBanner(ADMobID.BACKBUTTON_NATIVE, adLoadedListener);
                break;
            default:
                completionAD.loadBanner(ADMobID.BACKBUTTON_NATIVE, adLoadedListener);
                throw new RuntimeException("Can't create oop exit activity. Unknown type");
        }

        adBannerView = rootView.findViewById(R.id.adBanner);
        // Inflated without a parent so the listener can attach it to adBannerView once an ad
        // arrives.
        adView = (UnifiedNativeAdView) inflater.inflate(R.layout.completion_ad_banner_view, null);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Cleans the loader's banner, then clears the listener and view references so they are not
        // held past the view's lifetime.
        completionAD.cleanBanner();

        this.adLoadedListener = null;
        this.dialogWindowView = null;
        this.rootView = null;
        super.onDestroyView();
    }

    private void onOkClick() {
        switch (messageType) {
            case INFO_DEFAULT:
            case OOPS_JUNK_CLEAN:
            case OOPS_SPEED_BOOSTER:
            case OOPS_CPU_COOLER:
            case OOPS_BATTERY_SAVER:
                // The enum itself is passed here, while the not-fully-optimized case passes its
                // ordinal as an int.
                model.resultCode(ResultCodes.RESULT_OK);
                break;
            case OOPS_NOT_FULLY_OPTIMIZE:
                model.setAppExit(ResultCodes.RESULT_OK.ordinal());
                break;
        }
        // Calls the base popBack because this class's own popBack only shakes the window.
        super.popBack();
    }

    private void onCancelClick() {
        switch (messageType) {
            case INFO_DEFAULT:
            case OOPS_JUNK_CLEAN:
            case OOPS_SPEED_BOOSTER:
            case OOPS_CPU_COOLER:
            case OOPS_BATTERY_SAVER:
                model.resultCode(ResultCodes.RESULT_CANCELED);
                break;
            case OOPS_NOT_FULLY_OPTIMIZE:
                model.setAppExit(ResultCodes.RESULT_CANCELED.ordinal());
                break;
        }
        // Same closing path as onOkClick, after the cancel result is reported.
        super.popBack();
    }

    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener = unifiedNativeAd -> {

        // A null ad, or adView not yet inflated, hides the banner container instead.
        if (unifiedNativeAd != null && adView != null) {

            TextView tv = adView.findViewById(R.id.bannerTitle);
            tv.setText(unifiedNativeAd.getHeadline());

            tv = adView.findViewById(R.id.bannerDescription);
            tv.setText(unifiedNativeAd.getBody());

            Button btn = adView.findViewById(R.id.bannerButton);
            btn.setText(unifiedNativeAd.getCallToAction());

            MediaView mediaView = adView.findViewById(R.id.bannerContent);
            adView.setMediaView(mediaView);

            // Asset views are registered before setNativeAd so the ad is bound to them.
            adView.setCallToActionView(btn);
            adView.setNativeAd(unifiedNativeAd);
            // Removing existing children first lets adView be added again on a later load without
            // it already having a parent.
            adBannerView.removeAllViews();
            adBannerView.addView(adView);
            adBannerView.setVisibility(View.VISIBLE);
        } else {
            adBannerView.setVisibility(View.GONE);
        }
    };
}

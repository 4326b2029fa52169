/*
 * Shows a non-cancellable progress dialog that plays a Lottie animation; when the animation ends
 * it flips its ViewFlipper to the next child and swaps the deleting message for the completed one.
 * Meanwhile a native ad is requested through ADLoader. adLoadedListener fills the separately
 * inflated adView and puts it into the adBanner card, or hides the card when no ad comes. The
 * close button notifies the host's UninstallAppProgressDialogListener, which is set in onAttach
 * and cleared in onDetach, and then dismisses; onDestroy releases the stored ad.
 */
package com.drametia.clgsgdr.uninstallAppState;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADLoader;
import com.drametia.clgsgdr.admob.ADMobID;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class UninstallAppProgressDialogFragment extends DialogFragment {

    public interface UninstallAppProgressDialogListener {
        void onCloseButtonClick(DialogFragment dialog);
    }

    /**
     * The card that hosts adView, or that is hidden when no ad is available.
     */
    private CardView adBannerView;
    private UnifiedNativeAdView adView;
    /**
     * Kept only so that onDestroy can destroy it.
     */
    private UnifiedNativeAd nativeAd;

    // Use this instance of the interface to deliver action events
    private UninstallAppProgressDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.uninstall_progress_dialog_fragment, null);
        builder
                .setView(view);

        // The dialog is dismissed only after the listener is notified; with no listener attached
        // the click has no effect.
        view.findViewById(R.id.btnClose).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseButtonClick(UninstallAppProgressDialogFragment.this);
                dismiss();
            }
        });

        ((TextView) view.findViewById(R.id.progressDlgMessage)).setText(getString(R.string.progress_dialog_delete_message));

        ((LottieAnimationView) view.findViewById(R.id.animIcon)).addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Called when playback finishes; the dialog still stays open until the close button is
            // used.
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewFlipper)view.findViewById(R.id.viewFlipper)).showNext();
                ((TextView) view.findViewById(R.id.progressDlgMessage)).setText(getString(R.string.progress_dialog_complete_message));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ((LottieAnimationView) view.findViewById(R.id.animIcon)).playAnimation();

        builder.setCancelable(false);

        // Load an ad.
        new ADLoader(getActivity(), ADMobID.JUNK_CLEANER)
                .loadBanner(ADMobID.JUNK_CLEANER_NATIVE, adLoadedListener);

        // adLoadedListener reads both of these views when loadBanner above delivers its result.
        adBannerView = view.findViewById(R.id.adBanner);
        // Inflated without a parent, so it joins the hierarchy only when the ad callback adds it
        // to adBannerView.
        adView = (UnifiedNativeAdView) inflater.inflate(R.layout.completion_ad_banner_view, null);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            listener = (UninstallAppProgressDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement UninstallAppProgressDialogListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // The null check covers the cases where no ad was delivered or it was already released.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroy();
    }

    /**
     * Created as a field initializer, so it already exists when onCreateDialog passes it to
     * loadBanner.
     */
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener = unifiedNativeAd -> {
        // A missing ad hides the whole card rather than showing empty text.
        if (unifiedNativeAd == null || adView == null) {
            adBannerView.setVisibility(View.GONE);
            return;
        }
        // Stored before the views are filled, so onDestroy can release it.
        nativeAd = unifiedNativeAd;

        ((TextView) adView.findViewById(R.id.bannerTitle)).setText(unifiedNativeAd.getHeadline());
        ((TextView) adView.findViewById(R.id.bannerDescription)).setText(unifiedNativeAd.getBody());
        Button bannerButton = adView.findViewById(R.id.bannerButton);
        bannerButton.setText(unifiedNativeAd.getCallToAction());

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setMediaView(adView.findViewById(R.id.bannerContent));
        adView.setCallToActionView(bannerButton);
        adView.setNativeAd(unifiedNativeAd);

        // Ensure that the parent view doesn't already contain an ad view.
        adBannerView.removeAllViews();

        // Place the AdView into the parent.
        adBannerView.addView(adView);

        // Made visible only after adView is in place, so on this path the card never shows empty.
        adBannerView.setVisibility(View.VISIBLE);
    };

}

/*
 * Shows the completion screen, with a close button that pops back. When adBanner, a native ad from
 * FragmentWrapperCompletion, is present, the fragment waits a short delay and then inflates an ad
 * layout. It fills in the headline and call to action, hides the body text, binds the views to the
 * ad and reveals the ad container. With no ad, the container is hidden at once.
 */
package com.drametia.clgsgdr.notificationCleaner;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapperCompletion;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NotificationCleanerCompletionFragmentView extends FragmentWrapperCompletion {

    /**
     * Delay in milliseconds before the ad is inserted.
     */
    private static final long BANNER_PRESENTATION_TIMEOUT = 500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notification_cleaner_completion_fragment_view, container, false);

        //Close button click
        view.findViewById(R.id.closeButton).setOnClickListener(v -> popBack());

        LinearLayout advertisementView = view.findViewById(R.id.adView);

        if(adBanner != null) {
            Handler handler = new Handler();
            handler.postDelayed(() -> runOnUiThread(() -> {
                ((TextView) view.findViewById(R.id.adDescription)).setText(adBanner.getBody());

                FrameLayout frameLayout = view.findViewById(R.id.adBanner);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.completion_ad_banner_view, null);

                TextView headlineView = adView.findViewById(R.id.bannerTitle);
                LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) headlineView.getLayoutParams();
                headlineView.setText(adBanner.getHeadline());

                TextView bodyView = adView.findViewById(R.id.bannerDescription);
                LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams) bodyView.getLayoutParams();
                // Because the body is hidden, the title takes the body's bottom margin so the
                // spacing below the text stays the same.
                titleParams.setMargins(titleParams.leftMargin, titleParams.topMargin, titleParams.rightMargin, bodyParams.bottomMargin);
                bodyView.setVisibility(View.GONE);

                Button advertisementButton = adView.findViewById(R.id.bannerButton);
                advertisementButton.setText(adBanner.getCallToAction());

                // The media and call-to-action views are registered before setNativeAd so the ad
                // SDK can attach its click handling to them.
                adView.setMediaView(adView.findViewById(R.id.bannerContent));
                adView.setCallToActionView(advertisementButton);
                adView.setNativeAd(adBanner);

                // Clearing the frame first means a repeated run replaces the ad instead of
                // stacking a second one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

                // The container is revealed only after the ad view is in place, so an empty frame
                // is never shown.
                advertisementView.setVisibility(View.VISIBLE);
            }), BANNER_PRESENTATION_TIMEOUT);
        }else{
            advertisementView.setVisibility(View.GONE);
        }

        return view;
    }
}

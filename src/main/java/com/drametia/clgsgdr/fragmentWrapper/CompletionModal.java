/*
 * Builds a modal completion view from the TITLE, SIZE and MEASURE arguments and sets the back
 * action to POP_BACK. The close button goes through popBack. The size is printed with two decimals
 * and the optional measure as plain text. The inherited native ad is placed in a frame, or the
 * frame is hidden when there is no ad.
 */
package com.drametia.clgsgdr.fragmentWrapper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drametia.clgsgdr.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Locale;

public class CompletionModal extends FragmentWrapperCompletion {
	/**
	 * Same key string as CompletionFragment.TITLE, so one Bundle entry serves either class.
	 */
	static final String TITLE = "ViewTitleExtra";
	static final String SIZE = "ViewSizeExtra";
	static final String MEASURE = "ViewMeasureExtra";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.completion_modal_view, container, false);

		setBackAction(BackAction.POP_BACK);

		view.findViewById(R.id.closeButton).setOnClickListener(v -> popBack());

		String title = getArguments().getString(TITLE);
		if (title == null) throw new RuntimeException("Can't create completion activity. Title is not set");

		((TextView)view.findViewById(R.id.completionTitle)).setText(title);

		// getDouble yields 0.0 when absent, so no check is made. Locale.US keeps a dot separator:
		// 3.14159 shows "3.14" and 2.5 shows "2.50".
		double size = getArguments().getDouble(SIZE);
		((TextView)view.findViewById(R.id.completionSize)).setText(String.format(Locale.US, "%.2f", size));

		String measure = getArguments().getString(MEASURE);
		((TextView)view.findViewById(R.id.completionMeasure)).setText(measure != null ? measure : "");

		FrameLayout container_view = view.findViewById(R.id.adView);
		// When there is no ad, the frame is set to GONE and takes no space.
		if (adBanner != null) {
			// Inflated without a parent and added to the frame after the ad is bound.
			UnifiedNativeAdView ad = (UnifiedNativeAdView)inflater.inflate(R.layout.completion_modal_ad_view, null);

			((TextView)ad.findViewById(R.id.adTitle)).setText(adBanner.getHeadline());

			((TextView)ad.findViewById(R.id.adDescription)).setText(adBanner.getBody());

			Button button = ad.findViewById(R.id.adButton);
			button.setText(adBanner.getCallToAction());

			MediaView mediaView = ad.findViewById(R.id.bannerContent);
			ad.setMediaView(mediaView);

			ad.setCallToActionView(button);

			ad.setNativeAd(adBanner);

			container_view.removeAllViews();
			container_view.addView(ad);
			container_view.setVisibility(View.VISIBLE);
		} else {
			container_view.setVisibility(View.GONE);
		}

		return view;
	}
}

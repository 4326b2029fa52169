/*
 * Builds a completion screen from arguments stored under the TITLE, ICON, LARGE_TITLE, MESSAGE and
 * COMMENT keys, and fails creation when title or icon is missing. Optional texts fall back to
 * empty strings. The inherited native ad fills a card, or the card is hidden. A list of favourite
 * tools follows, and a battery-optimization dialog may be offered. onDestroyView drops the root
 * view and destroys the ad, so a later onCreateView finds no ad and hides the card.
 */
package com.drametia.clgsgdr.fragmentWrapper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.favouriteTools.FavouriteTools;
import com.drametia.clgsgdr.favouriteTools.FavouriteToolsAdapter;
import com.drametia.clgsgdr.main.userMenu.settings.SettingsFragment;
import com.drametia.clgsgdr.utils.BatteryOptimizationUtil;
import com.drametia.clgsgdr.utils.Utils;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class CompletionFragment extends FragmentWrapperCompletion {
	/**
	 * Argument keys read in onCreateView; whoever fills the arguments Bundle must use these exact
	 * strings.
	 */
	static final String TITLE = "ViewTitleExtra";
	static final String ICON = "ViewIconExtra";
	static final String LARGE_TITLE = "ViewLargeTitleExtra";
	static final String MESSAGE = "ViewMessageExtra";
	static final String COMMENT = "ViewCommentExtra";

	/**
	 * Valid only between onCreateView and onDestroyView, which sets it back to null.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.completion_fragment_view, container, false);

		rootView.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

		// getArguments() must not be null here; a missing title aborts view creation with a
		// RuntimeException.
		String title = getArguments().getString(TITLE);
		if (title == null) throw new RuntimeException("Can't create completion activity. Title is not set");

		((TextView)rootView.findViewById(R.id.backTitle)).setText(title);

		rootView.findViewById(R.id.settingsButton).setOnClickListener(
				v -> FragmentWrapper.openFragment(getChildFragmentManager(), new SettingsFragment()));

		// Bundle.getInt yields 0 for an absent key, so an unset icon fails the icon <= 0 check and
		// throws.
		int icon = getArguments().getInt(ICON);
		if (icon <= 0) throw new RuntimeException("Can't create completion activity. Icon is not set");

		((ImageView)rootView.findViewById(R.id.completionIcon)).setImageResource(icon);

		// A null optional text is shown as "", which clears any placeholder text the layout
		// carries.
		String largeTitle = getArguments().getString(LARGE_TITLE);
		((TextView)rootView.findViewById(R.id.completionLargeTitle)).setText(largeTitle != null ? largeTitle : "");

		String message = getArguments().getString(MESSAGE);
		((TextView)rootView.findViewById(R.id.completionMessage)).setText(message != null ? message : "");

		String comment = getArguments().getString(COMMENT);
		((TextView)rootView.findViewById(R.id.completionComment)).setText(comment != null ? comment : "");

		CardView adBannerView = rootView.findViewById(R.id.adBanner);
		// The card is shown only when the inherited ad is present; GONE makes it take no layout
		// space.
		if (adBanner != null) {
			// Inflated without a parent because it is attached to the card a few lines below.
			UnifiedNativeAdView ad = (UnifiedNativeAdView)inflater.inflate(R.layout.completion_ad_banner_view, null);

			((TextView)ad.findViewById(R.id.bannerTitle)).setText(adBanner.getHeadline());

			((TextView)ad.findViewById(R.id.bannerDescription)).setText(adBanner.getBody());

			Button button = ad.findViewById(R.id.bannerButton);
			button.setText(adBanner.getCallToAction());

			MediaView mediaView = ad.findViewById(R.id.bannerContent);
			// Media and call-to-action views are registered first, then setNativeAd binds the ad
			// to the view that holds them.
			ad.setMediaView(mediaView);

			ad.setCallToActionView(button);

			ad.setNativeAd(adBanner);

			// Emptying the card first means it ends up holding exactly this ad view.
			adBannerView.removeAllViews();
			adBannerView.addView(ad);
			adBannerView.setVisibility(View.VISIBLE);
		} else {
			adBannerView.setVisibility(View.GONE);
		}

		FavouriteToolsAdapter adapter = new FavouriteToolsAdapter();
		// The adapter receives its items before being attached to the RecyclerView.
		adapter.setItems(FavouriteTools.get(getContext(), getChildFragmentManager(), true));

		RecyclerView recyclerView = rootView.findViewById(R.id.favouriteToolsView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);

		// Both callbacks fetch getContext() again and check it for null, because they can run
		// after the fragment has detached.
		if (Utils.shouldGoToSettings(getContext())) {
			AlertDialog batteryOptimizationAlertDialog = BatteryOptimizationUtil.getBatteryOptimizationDialog(
					getContext(),
					(dialogInterface, i) -> {
						Context context = getContext();
						if (context != null) {Utils.setIsGoToSettings(context);}
					}, () -> {
						Context context = getContext();
						if (context != null) {
							Utils.setGoToSettingsCount(context);
							Utils.setMessageFrequency(context);
						}
					});
			// The helper may return null, and then no dialog is shown.
			if (batteryOptimizationAlertDialog != null) {
				batteryOptimizationAlertDialog.show();
			}
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		// After destroy the field is nulled, so a recreated view takes the else branch and hides
		// the ad card.
		if (adBanner != null) {
			adBanner.destroy();
			adBanner = null;
		}
		super.onDestroyView();
	}
}

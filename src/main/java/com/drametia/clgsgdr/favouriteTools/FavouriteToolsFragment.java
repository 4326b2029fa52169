/*
 * Inflates the tools screen and lists every tool in a vertical RecyclerView, with the child
 * fragment manager handling navigation between tools. It also requests a native ad. When an ad
 * arrives, it fills a prebuilt ad view and places it in the banner card; if the ad is null, it
 * hides the card.
 */
package com.drametia.clgsgdr.favouriteTools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADLoader;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.main.IFragmentActionListener;
import com.drametia.clgsgdr.main.StartupAction;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class FavouriteToolsFragment extends Fragment implements IFragmentActionListener {
    private CardView adBannerView;
    private UnifiedNativeAdView adView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_tools_fragment_view, container, false);
        FavouriteToolsAdapter favouriteToolsAdapter = new FavouriteToolsAdapter();
        // Passing true keeps the tools in the order they are declared, without sorting by last
        // use.
        List<FavouriteTool> items = FavouriteTools.get(getContext(), getChildFragmentManager(), true);
        favouriteToolsAdapter.setItems(items);
        RecyclerView list = rootView.findViewById(R.id.favouritesView);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(favouriteToolsAdapter);

        new ADLoader(getActivity(), ADMobID.JUNK_CLEANER).loadBanner(ADMobID.FAVORITE_TOOLS_NATIVE, adLoadedListener);

        this.adBannerView = rootView.findViewById(R.id.adBanner);
        // Inflated with no parent, so the ad view stays detached until the listener adds it to the
        // banner card.
        this.adView = (UnifiedNativeAdView) inflater.inflate(R.layout.completion_ad_banner_view, null);

        return rootView;
    }

    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener = unifiedNativeAd -> {
        // Without an ad or an ad view, the card is hidden and nothing is shown.
        if(unifiedNativeAd == null || this.adView == null){
            this.adBannerView.setVisibility(View.GONE);
            return;
        }

        TextView title = this.adView.findViewById(R.id.bannerTitle);
        title.setText(unifiedNativeAd.getHeadline());
        TextView description = this.adView.findViewById(R.id.bannerDescription);
        description.setText(unifiedNativeAd.getBody());
        Button button = this.adView.findViewById(R.id.bannerButton);
        button.setText(unifiedNativeAd.getCallToAction());
        // The media and call-to-action views are registered before setNativeAd, which binds the ad
        // to the asset views already set.
        this.adView.setMediaView(this.adView.findViewById(R.id.bannerContent));
        this.adView.setCallToActionView(button);
        this.adView.setNativeAd(unifiedNativeAd);

        // Removing existing children first also detaches the ad view from an earlier load, so it
        // can be added again without already having a parent.
        this.adBannerView.removeAllViews();
        this.adBannerView.addView(this.adView);
        this.adBannerView.setVisibility(View.VISIBLE);
    };

    @Override
    public void setStartupAction(StartupAction action) {

    }
}

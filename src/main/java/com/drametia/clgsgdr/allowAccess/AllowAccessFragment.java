/*
 * Shows a screen that asks the user to grant external storage write access, built from the
 * fragment's arguments: a required back-button title and header icon, plus an optional header
 * comment, title panel, panel message and action button title. The action button starts the system
 * permission request. The fragment notices the grant in onResume, reports it through the
 * activity-scoped SharedExitViewModel and closes itself. A native ad appears below when one is
 * available, and a fixed list of AllowAccessItems sits in the content area.
 */
package com.drametia.clgsgdr.allowAccess;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.ViewModels.SharedExitViewModel;
import com.drametia.clgsgdr.fragmentWrapper.BackAction;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapperCompletion;
import com.drametia.clgsgdr.utils.Utils;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AllowAccessFragment extends FragmentWrapperCompletion {
    /**
     * Value passed to SharedExitViewModel.setAllowAccess once the permission is seen as granted.
     */
    public static final int ALLOW_ACCESS_PERMIT = 1;
    /**
     * Request code sent with the permission request in checkPermission.
     */
    public static final int ALLOW_ACCESS_WRITE_EXT_STORAGE_REQUEST_CODE = 2;

    /**
     * Argument keys read in onCreateView. The back title and the icon must be present; the header
     * comment, title panel flag, panel message and action title are optional.
     */
    public static final String HEADER_COMMENT = "ViewLargeTitleExtra";
    public static final String ICON              = "ViewIconExtra";
    public static final String IS_TITLE_PANEL    = "ViewTitlePanel";
    public static final String TITLE_BACK_BUTTON = "ViewTitleExtra";
    public static final String TITLE_PANEL_MESSAGE = "TitlePanelMsgExtra";
    public static final String ACTION_BUTTON_TITLE  = "ButtonTitleExtra";

    /**
     * Activity-scoped model shared with the hosting activity, so the permit value set here stays
     * available after this fragment is popped.
     */
    private SharedExitViewModel model;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The model is only obtained when an activity exists, and onResume uses it.
        if (getActivity() != null)
            model = ViewModelProviders.of(getActivity()).get(SharedExitViewModel.class);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.allow_access_fragment_view, container, false);

        // Missing arguments throw at once, so the screen never appears half-filled.
        if (getArguments() == null)
            throw new RuntimeException("Can't create completion activity. Arguments are not set");

        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        //Parsing upper navigation panel. Back button title message
        String title = getArguments().getString(TITLE_BACK_BUTTON);
        if (title == null)
            throw new RuntimeException("Can't create completion activity. Title is not set");
        ((TextView) view.findViewById(R.id.backTitle)).setText(title);

        //Parsing upper navigation panel. Header icon
        int icon = getArguments().getInt(ICON);
        // getInt returns 0 for an absent key, so a missing icon throws just like a non-positive
        // value.
        if (icon <= 0)
            throw new RuntimeException("Can't create completion activity. Icon is not set");
        ((ImageView) view.findViewById(R.id.headerLargeIcon)).setImageResource(icon);

        //Parsing Header comment
        String comment = getArguments().getString(HEADER_COMMENT);
        ((TextView)view.findViewById(R.id.headerComment)).setText(comment == null ? "" : comment);

        //Set visibility of the content title panel
        boolean isTitlePanel = getArguments().getBoolean(IS_TITLE_PANEL, false);
        // GONE rather than INVISIBLE, so the panel takes no space when the flag is false or
        // absent.
        view.findViewById(R.id.contentTitlePanel).setVisibility(isTitlePanel ? View.VISIBLE : View.GONE);

        //Parsing message on the content title panel
        String message = getArguments().getString(TITLE_PANEL_MESSAGE);
        ((TextView)view.findViewById(R.id.contentTitleMessage)).setText(message == null ? "" : message);

        //Parsing title of action button
        String actionTitle = getArguments().getString(ACTION_BUTTON_TITLE);
        TextView actionButton = view.findViewById(R.id.actionButton);
        actionButton.setText(actionTitle == null ? "" : actionTitle);
        // The click only starts the request. The outcome is picked up in onResume, not through a
        // result callback in this fragment.
        actionButton.setOnClickListener(v -> checkPermission());

        FrameLayout frameLayout = view.findViewById(R.id.adBanner);
        // adBanner holds the native ad for this screen, or null. Without it the container is
        // hidden entirely.
        if (adBanner != null) {
            // Inflated without a parent because it is added to the frame by hand below, which is
            // why the lint warning is suppressed.
            @SuppressLint("InflateParams")
            UnifiedNativeAdView adView = (UnifiedNativeAdView)inflater.inflate(R.layout.completion_ad_banner_view, null);

            TextView textView = adView.findViewById(R.id.bannerTitle);
            textView.setText(adBanner.getHeadline());
            textView = adView.findViewById(R.id.bannerDescription);
            textView.setText(adBanner.getBody());
            Button button = adView.findViewById(R.id.bannerButton);
            button.setText(adBanner.getCallToAction());

            // Registering the media and call-to-action views with the native ad view lets the ads
            // SDK handle rendering and clicks for them.
            adView.setMediaView(adView.findViewById(R.id.bannerContent));
            adView.setCallToActionView(button);
            adView.setNativeAd(adBanner);

            // Clears any children the layout brings, so the ad is the frame's only child.
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.GONE);
        }

        AllowAccessItemsAdapter adapter = new AllowAccessItemsAdapter();
        // Four fixed rows, rebuilt each time the view is created.
        adapter.setItems(AllowAccessItems.get(getContext()));

        RecyclerView recyclerView = view.findViewById(R.id.contentItemsView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the system permission dialog. When
        // access is granted, the back action becomes a plain pop, the permit value is published to
        // the shared model and the screen closes. Example: the user taps the action button and
        // grants access; the dialog closes, onResume sees the permission and pops back.
        if (Utils.hasExtStorageWritePermission(getContext())) {
            setBackAction(BackAction.POP_BACK);
            model.setAllowAccess(ALLOW_ACCESS_PERMIT);
            popBack();
        }
    }

    private void checkPermission() {
        // Opens the system dialog for WRITE_EXTERNAL_STORAGE. If the user has blocked further
        // requests, no dialog appears and the screen stays open.
        ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, ALLOW_ACCESS_WRITE_EXT_STORAGE_REQUEST_CODE);
    }
}

/*
 * Shows a banner with a back button that pops this fragment off the back stack, and a clean button
 * that opens NotificationCleanerFragment. The new fragment goes into the menuFrame container
 * through this fragment's child manager, and that step is added to the back stack.
 */
package com.drametia.clgsgdr.notificationCleaner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drametia.clgsgdr.R;

public class NotificationCleanerBannerFragment extends Fragment {

    public static final String BANNER_STATE_PREFERENCE = "IS_NOTIFICATION_BANNER_SHOWS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_cleaner_banner, container, false);

        //Back button click
        view.findViewById(R.id.backButton).setOnClickListener(v -> getFragmentManager().popBackStack());

        //Clean button click
        view.findViewById(R.id.cleanButton).setOnClickListener(v -> onCleanClicked());
        return view;
    }

    //Pushes fragment on back stack
    private void onCleanClicked() {
        Fragment fragment = new NotificationCleanerFragment();

        fragment.setArguments(new Bundle());
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft.replace(R.id.menuFrame, fragment);
        // getTag() is still null before the commit, so this back-stack entry has no name.
        ft.addToBackStack(fragment.getTag());
        // Commits even after the state is saved, at the cost of losing this transaction if the
        // activity is later restored.
        ft.commitAllowingStateLoss();
    }
}

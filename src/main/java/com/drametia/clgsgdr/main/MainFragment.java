/*
 * Main screen: a header ViewPager driven by HeaderSliderAdapter plus a set of buttons, each
 * opening a tool fragment in the child fragment manager through FragmentWrapper.openFragment. The
 * tool fragments are created once in the constructor, kept in boostableFragments by tag and
 * registered with this fragment as lifecycle listener, so that a tool detaching triggers
 * updateHeaderMenu. updateHeaderMenu, also run on each resume, clears the adapter and adds one
 * page per tool whose check reports it is needed, falling back to a single MESSAGE page when none
 * is. A StartupAction handed in through setStartupAction is acted on in onAttach by opening the
 * matching tool.
 */
package com.drametia.clgsgdr.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.batterySaver.BatterySaverFragment;
import com.drametia.clgsgdr.clipboardMessage.ClipboardMessageFragment;
import com.drametia.clgsgdr.cpuCooler.CPUCoolerFragment;
import com.drametia.clgsgdr.duplicatedPhotos.DuplicatedPhotosFragment;
import com.drametia.clgsgdr.favouriteTools.appManager.AppManagerFragment;
import com.drametia.clgsgdr.favouriteTools.largeFiles.LargeFilesFragment;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.fragmentWrapper.IFragmentWrapperListener;
import com.drametia.clgsgdr.junkCleaner.JunkCleanerFragment;
import com.drametia.clgsgdr.logger.Event;
import com.drametia.clgsgdr.notificationCleaner.NotificationCleanerBannerFragment;
import com.drametia.clgsgdr.notificationCleaner.NotificationCleanerFragment;
import com.drametia.clgsgdr.speedBooster.SpeedBoosterFragment;
import com.drametia.clgsgdr.utils.OptimizerUtils;
import com.drametia.clgsgdr.utils.customUI.DotsIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment implements IFragmentWrapperListener, IFragmentActionListener {
    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * These tags are both the keys of boostableFragments and the tags passed to
     * setLifecycleListener, so a tag names one tool everywhere in this class.
     */
    private static final String LARGE_FILES_FRAGMENT_TAG = "LARGE_FILES";
    private static final String JUNK_CLEANER_FRAGMENT_TAG = "JUNK_CLEANER";
    private static final String SPEED_BOOSTER_FRAGMENT_TAG = "SPEED_BOOSTER";
    private static final String CPU_COOLER_FRAGMENT_TAG = "CPU_COOLER";
    private static final String BATTERY_SAVER_FRAGMENT_TAG = "BATTERY_SAVER";
    private static final String NOTIFICATIONS_CLEANER_FRAGMENT_TAG = "NOTIFICATIONS_CLEANER";
    private static final String DUPLICATED_PHOTOS_FRAGMENT_TAG = "DUPLICATED_PHOTOS";

    private View fragmentView;

    private DotsIndicator indicator;


    private HeaderSliderAdapter sliderAdapter;
    /**
     * LinkedHashMap keeps put order for the registration loop; each tool has one instance here,
     * and that same instance is passed to openFragment on every opening.
     */
    private final Map<String, BoostButtonAction> boostableFragments = new LinkedHashMap<>();

    /**
     * Read only in onAttach; null means nothing is opened on attach.
     */
    private StartupAction startupAction = null;

    /**
     * Pairs a tool fragment with an Event value; the fragment field is what the click handlers and
     * onAttach open.
     */
    private class BoostButtonAction {
        private final Event eventType;
        private final FragmentWrapper fragment;

        public BoostButtonAction(Event eventType, FragmentWrapper fragment) {
            this.eventType = eventType;
            this.fragment = fragment;
        }
    }

    @Override
    public void setStartupAction(StartupAction startupAction) {
        this.startupAction = startupAction;
    }

    @Override
    public void onFragmentAttached(String tag) {
        Log.d(TAG, "onFragmentAttached");
    }

    @Override
    public void onFragmentDetached(String tag, boolean hasItems) {
        updateHeaderMenu();
        Log.d(TAG, "onFragmentDetached");
    }

    public MainFragment() {
        super();

        // Built in the constructor so the instances already exist when onAttach, which runs before
        // onCreateView, looks them up for a startup action.
        boostableFragments.put(JUNK_CLEANER_FRAGMENT_TAG, new BoostButtonAction(Event.BIG_BUTTON_CLEAN, new JunkCleanerFragment()));
        boostableFragments.put(SPEED_BOOSTER_FRAGMENT_TAG, new BoostButtonAction(Event.BUG_BUTTON_BOOST, new SpeedBoosterFragment()));
        boostableFragments.put(CPU_COOLER_FRAGMENT_TAG, new BoostButtonAction(Event.BUG_BUTTON_COOL_DOWN, new CPUCoolerFragment()));
        boostableFragments.put(BATTERY_SAVER_FRAGMENT_TAG, new BoostButtonAction(Event.BUG_BUTTON_SAVE_POWER, new BatterySaverFragment()));
        boostableFragments.put(NOTIFICATIONS_CLEANER_FRAGMENT_TAG, new BoostButtonAction(Event.BUG_BUTTON_CLEAR_NOTIFICATIONS, new NotificationCleanerFragment()));
        boostableFragments.put(DUPLICATED_PHOTOS_FRAGMENT_TAG, new BoostButtonAction(Event.BUG_BUTTON_CLEAR_DUPLICATES, new DuplicatedPhotosFragment()));
        boostableFragments.put(LARGE_FILES_FRAGMENT_TAG, new BoostButtonAction(Event.FAVOURITE_TOOLS_LARGE_FILES, new LargeFilesFragment()));

        for (String key : boostableFragments.keySet()) {
            FragmentWrapper fragment = boostableFragments.get(key).fragment;

            // Registers each fragment with its own map key as tag, skipping a null entry.
            if (fragment != null) {
                fragment.setLifecycleListener(key, this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        fragmentView = inflater.inflate(R.layout.main_fragment_view, container, false);

        ViewPager vpHeader = fragmentView.findViewById(R.id.vpHeader);
        // The indicator shows one dot per header page and is hidden in updateHeaderMenu when only
        // one page exists.
        indicator = fragmentView.findViewById(R.id.indicatorHeader);

        // Empty here; pages are added only by updateHeaderMenu, which first runs in onResume.
        List<HeaderSliderAdapter.HeaderItem> viewPagerItems = new ArrayList<>();
        sliderAdapter = new HeaderSliderAdapter(getContext(), viewPagerItems, (HeaderSliderAdapter.HeaderType headerType) -> {

            // MESSAGE has no case, matching its page having no button; every other type opens the
            // tool stored under the same-named tag.
            switch (headerType) {
                case JUNK_CLEANER:
                    FragmentWrapper.openFragment(getChildFragmentManager(), Event.MAIN_BUTTON_CLEAN, boostableFragments.get(JUNK_CLEANER_FRAGMENT_TAG).fragment);
                    break;
                case SPEED_BOOSTER:
                    FragmentWrapper.openFragment(getChildFragmentManager(),  Event.MAIN_BUTTON_BOOST, boostableFragments.get(SPEED_BOOSTER_FRAGMENT_TAG).fragment);
                    break;
                case CPU_COOLER:
                    FragmentWrapper.openFragment(getChildFragmentManager(),  Event.MAIN_BUTTON_COOL_DOWN, boostableFragments.get(CPU_COOLER_FRAGMENT_TAG).fragment);
                    break;
                case BATTERY_SAVER:
                    FragmentWrapper.openFragment(getChildFragmentManager(),  Event.MAIN_BUTTON_SAVE_POWER, boostableFragments.get(BATTERY_SAVER_FRAGMENT_TAG).fragment);
                    break;
                case NOTIFICATIONS_CLEANER:
                    // First click on this banner shows NotificationCleanerBannerFragment and
                    // stores the flag, so later clicks open the cleaner itself; apply writes to
                    // disk in the background but the stored value is visible to the next read at
                    // once.
                    SharedPreferences preferences = getContext().getSharedPreferences(Application.PREFERENCES, Context.MODE_PRIVATE);
                    if (!preferences.getBoolean("IS_NOTIFICATION_BANNER_SHOWS", false)) {
                        FragmentWrapper.openFragment(getChildFragmentManager(), new NotificationCleanerBannerFragment());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("IS_NOTIFICATION_BANNER_SHOWS", true);
                        editor.apply();
                    } else {
                        FragmentWrapper.openFragment(getChildFragmentManager(), Event.MAIN_BUTTON_CLEAR_NOTIFICATIONS, boostableFragments.get(NOTIFICATIONS_CLEANER_FRAGMENT_TAG).fragment);
                    }
                    break;
                case DUPLICATED_PHOTOS:
                    FragmentWrapper.openFragment(getChildFragmentManager(),  Event.MAIN_BUTTON_CLEAR_DUPLICATES, boostableFragments.get(DUPLICATED_PHOTOS_FRAGMENT_TAG).fragment);
                    break;
                case LARGE_FILES:
                    // Large files uses the FAVOURITE_TOOLS_LARGE_FILES event, unlike the
                    // MAIN_BUTTON events of the other cases, and has no matching button below.
                    FragmentWrapper.openFragment(getChildFragmentManager(), Event.FAVOURITE_TOOLS_LARGE_FILES, boostableFragments.get(LARGE_FILES_FRAGMENT_TAG).fragment);
                    break;
            }

        });
        vpHeader.setAdapter(sliderAdapter);
        indicator.setViewPager(vpHeader);
        if (vpHeader.getAdapter() != null) {
            // Lets the indicator hear each notifyDataSetChanged from addItem and reset, so its dot
            // count follows the page count.
            vpHeader.getAdapter().registerDataSetObserver(indicator.getDataSetObserver());
        }

        // Each button opens the same stored instance and passes the same event as the matching
        // header case.
        fragmentView.findViewById(R.id.junkButton).setOnClickListener((view) -> {
            FragmentWrapper.openFragment(getChildFragmentManager(), Event.MAIN_BUTTON_CLEAN, boostableFragments.get(JUNK_CLEANER_FRAGMENT_TAG).fragment);
        });

        fragmentView.findViewById(R.id.boosterButton).setOnClickListener((view) -> {
            FragmentWrapper.openFragment(getChildFragmentManager(), Event.MAIN_BUTTON_BOOST, boostableFragments.get(SPEED_BOOSTER_FRAGMENT_TAG).fragment);
        });
        fragmentView.findViewById(R.id.coolerButton).setOnClickListener((view) -> {
            FragmentWrapper.openFragment(getChildFragmentManager(), Event.MAIN_BUTTON_COOL_DOWN, boostableFragments.get(CPU_COOLER_FRAGMENT_TAG).fragment);
        });
        fragmentView.findViewById(R.id.saverButton).setOnClickListener((view) -> {
            FragmentWrapper.openFragment(getChildFragmentManager(), Event.MAIN_BUTTON_SAVE_POWER, boostableFragments.get(BATTERY_SAVER_FRAGMENT_TAG).fragment);
        });
        fragmentView.findViewById(R.id.cleanerButton).setOnClickListener((view) -> {
            // Uses the same preference key as the header case, so the banner is shown once in
            // total, through whichever entry point is clicked first.
            SharedPreferences preferences = getContext().getSharedPreferences(Application.PREFERENCES, Context.MODE_PRIVATE);
            if (!preferences.getBoolean("IS_NOTIFICATION_BANNER_SHOWS", false)) {
                FragmentWrapper.openFragment(getChildFragmentManager(), new NotificationCleanerBannerFragment());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("IS_NOTIFICATION_BANNER_SHOWS", true);
                editor.apply();
            } else {
                FragmentWrapper.openFragment(getChildFragmentManager(), Event.MAIN_BUTTON_CLEAR_NOTIFICATIONS, boostableFragments.get(NOTIFICATIONS_CLEANER_FRAGMENT_TAG).fragment);
            }
        });
        fragmentView.findViewById(R.id.photosButton).setOnClickListener((view) -> {
            FragmentWrapper.openFragment(getChildFragmentManager(), Event.MAIN_BUTTON_CLEAR_DUPLICATES, boostableFragments.get(DUPLICATED_PHOTOS_FRAGMENT_TAG).fragment);
        });

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: " + context + " --> " + this);

        if (startupAction != null) {
            FragmentWrapper fragment = null;
            // Every case except app manager and clipboard manager reuses the instance in
            // boostableFragments; those two get a fresh fragment each time.
            switch (startupAction) {
                case OPEN_BATTERY_SAVER:
                    fragment = boostableFragments.get(BATTERY_SAVER_FRAGMENT_TAG).fragment;
                    break;
                case OPEN_NOTIFICATION_CLEANER:
                    fragment = boostableFragments.get(NOTIFICATIONS_CLEANER_FRAGMENT_TAG).fragment;
                    break;
                case OPEN_JUNK_CLEANER:
                    fragment = boostableFragments.get(JUNK_CLEANER_FRAGMENT_TAG).fragment;
                    break;
                case OPEN_LARGE_FILES:
                    fragment = boostableFragments.get(LARGE_FILES_FRAGMENT_TAG).fragment;
                    break;
                case OPEN_DUPLICATED_PHOTOS:
                    fragment = boostableFragments.get(DUPLICATED_PHOTOS_FRAGMENT_TAG).fragment;
                    break;
                case OPEN_CPU_COOLER:
                    fragment = boostableFragments.get(CPU_COOLER_FRAGMENT_TAG).fragment;
                    break;
                case OPEN_SPEED_BOOSTER:
                    fragment = boostableFragments.get(SPEED_BOOSTER_FRAGMENT_TAG).fragment;
                    break;
                case OPEN_APP_MANAGER:
                    fragment = new AppManagerFragment();
                    // Clears the whole child back stack, including the bottom entry, before the
                    // app manager is opened.
                    getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                case OPEN_CLIPBOARD_MANAGER:
                    fragment = new ClipboardMessageFragment();
                    break;
            }

            // Stays null if startupAction matches no case, and then nothing is opened.
            if (fragment != null) {
                FragmentWrapper.openFragment(getChildFragmentManager(), fragment);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the header on every resume, so banners reflect changes made while the screen
        // was away.
        updateHeaderMenu();
    }

    @Override
    public void onDestroyView() {

        // Drops the reference to the inflated view once the framework destroys it.
        fragmentView = null;

        super.onDestroyView();
    }

    /**
     * Needs onCreateView to have run, since sliderAdapter is created there. The MESSAGE page is
     * added only when no tool page was, so true means the header shows only that page.
     */
    boolean isFullyOptimized() {
        return sliderAdapter.isFullyOptimized();
    }


    /**
     * The calls fix the page order: junk, speed, battery, CPU, duplicates, notifications, large
     * files, which differs from the order of boostableFragments. Each addItem notifies the pager
     * and indicator.
     */
    private void updateHeaderMenu() {
        sliderAdapter.reset();

        updateJunkCleaner();
        updateSpeedBooster();
        updateBatterySaver();
        updateCPUCooler();
        updateDuplicatedPhotos();
        updateNotificationsCleaner();
        updateLargeFiles();

        // No tool asked for a banner, so one MESSAGE page is added; subText and btnText are null
        // as the MESSAGE layout reads neither.
        if (sliderAdapter.getCount() == 0) {
            sliderAdapter.addItem(new HeaderSliderAdapter.HeaderItem(getString(R.string.message_all_cleaned), null, getString(R.string.message_all_cleaned_description), null, HeaderSliderAdapter.HeaderType.MESSAGE, R.drawable.header_icon_nothing_optimize_smile));
        }

        // Example: no tool needed gives only the MESSAGE page, count 1, dots hidden; two tools
        // needed gives count 2, dots shown.
        if (sliderAdapter.getCount() == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    private void updateJunkCleaner() {
        // When OptimizerUtils.ifNeedJunkBanner returns false, no page is added for this tool.
        if (!OptimizerUtils.ifNeedJunkBanner(getContext())) {
            return;
        }

        sliderAdapter.addItem(new HeaderSliderAdapter.HeaderItem(getString(R.string.junkButtonTitle),
                "",
                getString(R.string.junkCleanNotificationTicker),
                getString(R.string.junkCleanNotificationButton),
                HeaderSliderAdapter.HeaderType.JUNK_CLEANER,
                R.drawable.header_icon_junk_clean));
    }

    private void updateSpeedBooster() {
        if (!OptimizerUtils.ifNeedSpeedBoosterBanner(getContext())) {
            return;
        }
        // The value from SpeedBoosterFragment.check is put in front of the speedBoosterCanFree
        // text, joined by one space.
        String description = SpeedBoosterFragment.check(getContext()) + " " + getString(R.string.speedBoosterCanFree);

        sliderAdapter.addItem(new HeaderSliderAdapter.HeaderItem(getString(R.string.speedBoosterTitle),
                "",
                description,
                getString(R.string.boostButtonTitle),
                HeaderSliderAdapter.HeaderType.SPEED_BOOSTER,
                R.drawable.header_icon_speed_booster));
    }

    private void updateCPUCooler() {
        // Unlike the other tools, need is decided by check returning null or data, not by an
        // OptimizerUtils flag.
        CPUCoolerFragment.CPUCoolerData coolerData = CPUCoolerFragment.check(getContext());
        if (coolerData == null) {
            return;
        }

        // Argument order, apps count then temperature, must match the placeholders of
        // cpuCoolerNotificationTicker.
        String message = getString(R.string.cpuCoolerNotificationTicker, coolerData.appsCount, coolerData.temperature);

        sliderAdapter.addItem(new HeaderSliderAdapter.HeaderItem(getString(R.string.cpuCoolerTitle),
                getString(R.string.cpuCoolerValue, coolerData.temperature),
                message,
                getString(R.string.cpuCoolerNotificationButton),
                HeaderSliderAdapter.HeaderType.CPU_COOLER,
                R.drawable.header_icon_cpu_cooler));
    }

    private void updateBatterySaver() {
        // When OptimizerUtils.ifNeedBatterSaverBanner returns false, no page is added for this
        // tool.
        if (!OptimizerUtils.ifNeedBatterSaverBanner(getContext())) {
            return;
        }

        sliderAdapter.addItem(new HeaderSliderAdapter.HeaderItem(getString(R.string.batterySaverTitle),
                "",
                getString(R.string.batterySaverHeaderDescription),
                getString(R.string.batterySaverBoostTitle),
                HeaderSliderAdapter.HeaderType.BATTERY_SAVER,
                R.drawable.header_icon_battery_saver));
    }

    private void updateNotificationsCleaner() {
        // When OptimizerUtils.ifNeedNotificationCleanerBanner returns false, no page is added for
        // this tool.
        if (!OptimizerUtils.ifNeedNotificationCleanerBanner(getContext())) {
            return;
        }

        sliderAdapter.addItem(new HeaderSliderAdapter.HeaderItem(getString(R.string.notificationCleanerTitle),
                "",
                getString(R.string.notificationCleanerBannerDescription),
                getString(R.string.notificationCleanerBannerButtonText),
                HeaderSliderAdapter.HeaderType.NOTIFICATIONS_CLEANER,
                R.drawable.header_icon_notification_cleaner));
    }

    private void updateDuplicatedPhotos() {
        // When OptimizerUtils.ifNeedDuplicatedPhotosBanner returns false, no page is added for
        // this tool.
        if (!OptimizerUtils.ifNeedDuplicatedPhotosBanner(getContext())) {
            return;
        }

        sliderAdapter.addItem(new HeaderSliderAdapter.HeaderItem(getString(R.string.duplicatedPhotosTitle),
                "",
                getString(R.string.duplicatedPhotosNotificationTitle),
                getString(R.string.duplicatedPhotosNotificationButton),
                HeaderSliderAdapter.HeaderType.DUPLICATED_PHOTOS,
                R.drawable.header_icon_duplicated_photos));
    }

    private void updateLargeFiles() {
        // When OptimizerUtils.ifNeedLargeFilesBanner returns false, no page is added for this
        // tool.
        if (!OptimizerUtils.ifNeedLargeFilesBanner(getContext())) {
            return;
        }

        sliderAdapter.addItem(new HeaderSliderAdapter.HeaderItem(getString(R.string.largeFilesTitle),
                "",
                getString(R.string.largeFilesDescription),
                getString(R.string.largeFilesNotificationButton),
                HeaderSliderAdapter.HeaderType.LARGE_FILES,
                R.drawable.header_icon_large_files));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first fragment in the child manager's list gets the result; with no child
        // fragments it is not forwarded, and super still runs afterwards.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (!fragmentList.isEmpty()) {
            fragmentList.get(0).onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}

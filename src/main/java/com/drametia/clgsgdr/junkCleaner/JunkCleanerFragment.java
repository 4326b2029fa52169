/*
 * Shows a screen that finds five kinds of storage junk and clears the entries the user leaves
 * checked. onCreateView builds the category list once and hooks each category's size callbacks
 * into three shared AtomicLong totals. It then either scans at once or, when external storage
 * write permission is missing, first shows an access screen whose result comes back through an
 * activity-scoped SharedExitViewModel. scan() runs on a FragmentExecutor: it shows the categories
 * disabled, loads the installed apps, lets each category scan them, and finally enables the
 * non-empty ones. clean() runs every category's clean in list order and then opens a completion
 * screen, while popBack blocks leaving during cleaning and warns when checked junk remains.
 */
package com.drametia.clgsgdr.junkCleaner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.ViewModels.ResultCodes;
import com.drametia.clgsgdr.ViewModels.SharedExitViewModel;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.allowAccess.AllowAccessFragmentData;
import com.drametia.clgsgdr.fragmentWrapper.CompletionFragmentData;
import com.drametia.clgsgdr.fragmentWrapper.FragmentExecutor;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.fragmentWrapper.OopsExitModal;
import com.drametia.clgsgdr.fragmentWrapper.OopsExitModalData;
import com.drametia.clgsgdr.main.reminder.INotificationData;
import com.drametia.clgsgdr.main.reminder.NotificationData;
import com.drametia.clgsgdr.main.reminder.NotificationType;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.utils.Constants;
import com.drametia.clgsgdr.utils.HumanReadableSize;
import com.drametia.clgsgdr.utils.OptimizerUtils;
import com.drametia.clgsgdr.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class JunkCleanerFragment extends FragmentWrapper<JunkAdapter> {
    private TextView junkSizeLabel, junkMeasuresLabel;
    private Button deepCleanButton;
    private View deepCleanView;

    /**
     * Sum of all categories' total sizes, kept by adding each category's change; it drives the
     * size shown in the header.
     */
    private volatile AtomicLong junkSize = new AtomicLong(0);
    /**
     * Sum of the sizes currently checked for cleanup; popBack uses it to decide whether leaving
     * needs a warning.
     */
    private volatile AtomicLong cleanupJunkSize = new AtomicLong(0);
    /**
     * Bytes reported as cleaned, summed over all categories during cleaning.
     */
    private volatile AtomicLong cleanedSize = new AtomicLong(0);

    /**
     * Lives on the fragment instance rather than the view, so it outlasts view recreation.
     */
    private List<Junk> junks = new ArrayList<>();
    /**
     * Guards the list so a later onCreateView on the same instance reuses the five categories
     * instead of adding five more.
     */
    private boolean isJunksAssigned = false;

    private TextView scanningProcessText;

    @Override
    public void popBack() {
        // While cleaning runs, a back press does nothing at all.
        if (!isCleaningInProcess() ) {
            // Leaves directly when leaving is allowed or nothing is checked; otherwise shows the
            // warning modal, whose OK or Cancel comes back through the result-code observer below.
            if(isCanLeave() || cleanupJunkSize.get() <= 0)
                super.popBack();
            else
                showOopsExitModal(new OopsExitModalData(getString(R.string.oopsJunkCleanerMsg),
                        getString(R.string.oopsJunkCleanerButtonOk),
                        getString(R.string.oopsExitModalButtonCancel),
                        OopsExitModal.OOPS_JUNK_CLEAN));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.junk_cleaner_fragment_view, container, false);

        // Starts as not leavable, so a back press with checked junk goes through the warning until
        // cleaning finishes or the user cancels.
        setCanLeave(false);

        fragmentView.findViewById(R.id.backButton).setOnClickListener(v-> popBack());
        junkSizeLabel = fragmentView.findViewById(R.id.junkSizeTitleLabel);
        junkMeasuresLabel = fragmentView.findViewById(R.id.junkMeasureTitleLabel);

        // The header starts at zero bytes, formatted with two decimals in the US locale so the
        // separator is always a dot, e.g. "0.00".
        HumanReadableSize hrs = Utils.convertHumanReadableBytes(0L);
        junkSizeLabel.setText(String.format(Locale.US, "%.2f", hrs.size));
        junkMeasuresLabel.setText(hrs.measure);


        if(!isJunksAssigned) {
            junks.add(new Junks.CacheJunk(getActivity(), R.drawable.clean_cache_icon, getString(R.string.cleanCacheBlockText)));
            junks.add(new Junks.MemoryJunk(getActivity(), R.drawable.clean_memory_icon, getString(R.string.cleanMemoryBlockText)));
            junks.add(new Junks.ADJunk(getActivity(), R.drawable.clean_ad_icon, getString(R.string.cleanADBlockText)));
            junks.add(new Junks.OldAPKJunk(getActivity(), R.drawable.clean_old_apk_icon, getString(R.string.cleanOldAPKText)));
            junks.add(new Junks.MoreJunk(getActivity(), R.drawable.clean_more_icon, getString(R.string.cleanMoreText)));
            isJunksAssigned = true;
        }

        // Callbacks are hooked up on every view creation, including for categories kept from an
        // earlier view.
        for(Junk junk: junks) {
            prepareJunk(junk);
        }

        elementsAdapter = new JunkAdapter(getContext());
        elementsList = fragmentView.findViewById(R.id.junksList);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.setAdapter(elementsAdapter);
        elementsView = elementsList;

        elementsEmptyView = fragmentView.findViewById(R.id.junksEmptyView);
        loadingView = fragmentView.findViewById(R.id.junksLoadingBar);
        // Below API 21 the spinner is tinted by wrapping its drawable with DrawableCompat; from 21
        // on, a SRC_IN colour filter is set on the drawable directly.
        if (Build.VERSION.SDK_INT < 21) {
            Drawable wrapDrawable = DrawableCompat.wrap(((ProgressBar) loadingView).getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getContext(), R.color.lightAccent2));
            ((ProgressBar) loadingView).setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        }
        else
            ((ProgressBar) loadingView).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.lightAccent2),
                    PorterDuff.Mode.SRC_IN);

        cleanButton = fragmentView.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(v -> clean());
        cleanButton.setText(getString(R.string.junkCleanerBoostTitle));

        // Panel asking for usage-stats access; both the panel and its button open the request, and
        // onResume decides whether it is shown.
        deepCleanView = fragmentView.findViewById(R.id.allow_deep_clean_perm);
        ((TextView) fragmentView.findViewById(R.id.tvPermTitle)).setText(R.string.deepCleanTitle);
        ((TextView) fragmentView.findViewById(R.id.tvPermDescription)).setText(R.string.deepCleanDescription);
        ImageView permIcon = fragmentView.findViewById(R.id.ivPermIcon);
        permIcon.setImageResource(R.drawable.junk_cleaner_icon);
        ImageViewCompat.setImageTintList(permIcon, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.lightBackgroundColor1)));
        deepCleanButton = fragmentView.findViewById(R.id.allowPermButton);
        deepCleanButton.setText(R.string.deepCleanButton);
        deepCleanButton.setOnClickListener(v -> requestStatPerm());
        deepCleanView.setClickable(true);
        deepCleanView.setOnClickListener(v -> requestStatPerm());

        scanningProcessText = fragmentView.findViewById(R.id.scanningProcessText);

        // Scoped to the activity, so results posted by the exit modal or the access screen reach
        // this fragment.
        SharedExitViewModel viewModel = ViewModelProviders.of(getActivity()).get(SharedExitViewModel.class);
        viewModel.getResultCode().observe(getViewLifecycleOwner(), resultCode -> {
            if(resultCode != null) {
                if (resultCode == ResultCodes.RESULT_OK.ordinal()) {
                    // OK from the exit modal cleans only while the clean button is enabled, so it
                    // cannot start a second clean or a clean during scanning.
                    if (cleanButton.isEnabled()) {
                        clean();
                    }
                } else if (resultCode == ResultCodes.RESULT_CANCELED.ordinal()) {
                    // Cancel lets the user leave without cleaning, and popBack then goes straight
                    // through.
                    setCanLeave(true);
                    popBack();
                }
            }
        });

        viewModel.getAllowAccess().observe(getViewLifecycleOwner(), resultCode -> {
            if(resultCode != null) {
                // A value of 1 starts the scan that was held back while write permission was
                // missing.
                if (resultCode == 1) {
                    scan();
                    onLoaded();
                }
            }
        });

        // Without write permission the scan waits for the access screen; with it, scanning starts
        // now.
        if(!Utils.hasExtStorageWritePermission(getContext())) {
            AllowAccessFragmentData data = new AllowAccessFragmentData(
                    getString(R.string.allowAccessHeaderBackTitle),
                    R.drawable.allow_access_icon,
                    getString(R.string.allowAccessHeaderComment),
                    true,
                    getString(R.string.allowAccessPanelTitle),
                    getString(R.string.allowAccessActionBtnTitle));
            showAllowAccessFragment(data);
        }
        else {
            scan();
            onLoaded();
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so after the user grants usage-stats access in settings the
        // panel disappears; below Android O it stays hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(getContext()))
            deepCleanView.setVisibility(View.VISIBLE);
        else
            deepCleanView.setVisibility(View.GONE);
    }

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.JUNK_CLEANER;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.JUNK_CLEANER_NATIVE;
    }

    @Override
    protected INotificationData getNotificationDataInterface() {
        return getStaticNotificationDataInterface();
    }

    /**
     * Static so notification code can build the junk-cleaner reminder without a fragment instance;
     * its check() always returns null.
     */
    public static INotificationData getStaticNotificationDataInterface() {
        return appContext -> new NotificationData(
                NotificationType.JUNK_CLEANER,
                appContext.getResources().getDrawable(R.drawable.junk_cleaner_icon),
                appContext.getString(R.string.junkCleanNotificationTicker),
                "",
                appContext.getString(R.string.junkCleanNotificationButton)){
            @Override
            public String check() {
                return null;
            }
        };
    }

    @Override
    public String getBoostTitle(Context appContext) {
        return appContext.getString(R.string.junkCleanerBoostTitle);
    }

    @Override
    protected void onRuntimeModeSet(String lastKey) {
    }

    public void onDestroy() {
        // Ends the scan first: a junk being scanned holds its lock while it waits for the UI thread
        super.onDestroy();

        for(Junk junk: junks)
            junk.destroy();
    }

    private void prepareJunk(Junk junk) {
        junk.setOnTotalSizeChanged((lastValue, newValue)-> {
            // Adds the difference rather than the new value, so several categories can share one
            // total: a category going from 300 to 500 bytes adds 200.
            junkSize.set(junkSize.get() + (newValue - lastValue));
            HumanReadableSize hrs = Utils.convertHumanReadableBytes(junkSize.get());
            // The callback can fire on the scanning thread, so the labels are updated on the UI
            // thread.
            runOnUiThread(() -> {
                junkSizeLabel.setText(String.format(Locale.US, "%.2f", hrs.size));
                junkMeasuresLabel.setText(hrs.measure);
            });
        });
        junk.setOnCheckedElementsSizeChanged((lastValue, newValue)-> {
            cleanupJunkSize.set(cleanupJunkSize.get() + (newValue - lastValue));
        });
        junk.setOnCleanedSizeChanged((lastValue, newValue)-> {
            // Unlike the other two callbacks this adds newValue itself, not a difference.
            cleanedSize.set(cleanedSize.get() + newValue);
        });
    }

    @Override
    protected void setLoadingLayout() {
        super.setLoadingLayout();
        // Keeps the category list visible during loading so categories show up while they are
        // scanned.
        elementsView.setVisibility(View.VISIBLE);
        // The deep-clean panel and button are disabled until the scan ends, and setWorkingLayout
        // enables them again.
        deepCleanView.setEnabled(false);
        deepCleanButton.setEnabled(false);
    }

    @Override
    protected void setWorkingLayout() {
        super.setWorkingLayout();
        deepCleanView.setEnabled(true);
        deepCleanButton.setEnabled(true);
    }


    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor(){

            @Override
            protected void onPreExecute() {
                // Totals are zeroed before each scan because the callbacks only ever add
                // differences to them.
                junkSize.set(0);
                cleanupJunkSize.set(0);
                cleanedSize.set(0);
                elementsAdapter.clear();
                elementsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onExecute() {
                List<Junk> bufJunks = new ArrayList<>();
                // Each category is shown disabled and collapsed so it can't be checked or expanded
                // mid-scan; an interrupt stops adding further ones.
                for(int i = 0; i < junks.size(); i++) {
                    junks.get(i).show();
                    junks.get(i).setEnabled(false);
                    junks.get(i).setExpandable(false);
                    bufJunks.add(junks.get(i));
                    if (isInterrupted())
                        break;
                }

                if(!isInterrupted()) {
                    // The adapter is only touched on the UI thread, and not at all once
                    // interrupted.
                    runOnUiThread(()->{
                        elementsAdapter.setItems(bufJunks);
                        elementsAdapter.notifyDataSetChanged();
                    });
                }
                List<OptimizableElement> apps = null;
                runOnUiThread(() -> showScanninProcessTxt());
                // Usage-stats access is passed as true below Android O, and on O or later only
                // when it has been granted; every call reports each processed file path to the
                // progress text.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    if(Utils.hasStatsPermissions(getActivity().getBaseContext())){
                        apps = Utils.getInstalledApps(getActivity().getBaseContext(), true, (String processFile) -> changeScanningProcessTxt(processFile));
                    }else {
                        apps = Utils.getInstalledApps(getActivity().getBaseContext(), false, (String processFile) -> changeScanningProcessTxt(processFile));
                    }
                }else {
                    apps = Utils.getInstalledApps(getActivity().getBaseContext(), true, (String processFile) -> changeScanningProcessTxt(processFile));
                }
                // The progress text is hidden once app loading returns, even when the scan has
                // been interrupted.
                runOnUiThread(() -> hideScanninProcessTxt());
                if(!isInterrupted()) {
                    // Every category scans the same app list in order; an interrupt skips the
                    // categories not yet scanned.
                    for (Junk junk : junks) {
                        if (!isInterrupted()) {
                            junk.scan(apps);
                        }
                    }
                }
            }

            @Override
            public void onExecutionFinished() {
                List<Junk> bufJunks = new ArrayList<>();
                for(int i = 0; i < junks.size(); i++) {
                    // A category with zero size is unchecked and stays disabled and collapsed; a
                    // non-empty one becomes expandable and enabled.
                    if(junks.get(i).getSize() == 0){
                        junks.get(i).setChecked(false);
                    }
                    else {
                        junks.get(i).setExpandable(true);
                        junks.get(i).setEnabled(true);
                    }
                }
                elementsAdapter.notifyDataSetChanged();

                setWorkingLayout();
                return;
            }
        };
        startScanning();
    }


    @Override
    protected void clean() {
        // Records this clean time for junk cleaning and reports an analytics event before any work
        // starts.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.JUNK_CLEANER);
        YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.JUNK_CLEANER_PARAM);
        cleaningExecutor = new FragmentExecutor() {

            @Override
            public void onExecute() {
                // Categories are cleaned one after another on the executor thread; an interrupt
                // stops after the current category and keeps leaving blocked.
                for (Junk junk : junks) {
                    junk.clean();
                    if(isInterrupted()) {
                        setCanLeave(false);
                        break;
                    }

                }
            }

            @Override
            public void onPostExecute() {
                // Once cleaning is done, leaving is allowed and the completion screen is shown.
                setCanLeave(true);
                showCompletionFragment(new CompletionFragmentData(
                        R.drawable.junk_completion_fr_header_icon,
                        getString(R.string.junkCleanerTitle_2),
                        null,
                        null, getString(R.string.completionHeaderMessage)));
            }
        };
        startCleaning();
    }

    private void requestStatPerm(){
        // Opens the permission dialog only on Android O or later when usage-stats access is
        // missing; otherwise it does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            if (!Utils.hasStatsPermissions(getContext())){
                Utils.showPermissionsDialog(getContext());
            }
    }

    private void showScanninProcessTxt(){
        scanningProcessText.setVisibility(View.VISIBLE);
    }

    private void hideScanninProcessTxt(){
        scanningProcessText.setVisibility(View.GONE);
    }

    private void changeScanningProcessTxt(String filePath){
        // Called from the scanning thread, so the new path is posted to the UI thread.
        runOnUiThread(() -> scanningProcessText.setText(filePath));
    }
}

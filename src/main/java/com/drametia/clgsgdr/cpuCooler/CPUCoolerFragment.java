/*
 * Shows the battery-reported temperature and the running apps in a list, then lets the user cool
 * by saving a lower temperature that is reported instead for five minutes. onCreateView wires the
 * views and starts scan(). The scan's background step reads getCPUTemperature, fills the adapter
 * and keeps the reading in cpuTemperature. clean() derives the cooled value from that field and
 * saves it through saveAsCooled into shared preferences, which getCPUTemperature reads back, so
 * the static check paths also see the cooled value until the timeout passes. Leaving is blocked by
 * an exit modal until cleaning finishes or a cancel result arrives.
 */
package com.drametia.clgsgdr.cpuCooler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.ViewModels.ResultCodes;
import com.drametia.clgsgdr.ViewModels.SharedExitViewModel;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.fragmentWrapper.CompletionFragmentData;
import com.drametia.clgsgdr.fragmentWrapper.FragmentExecutor;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.fragmentWrapper.OopsExitModal;
import com.drametia.clgsgdr.fragmentWrapper.OopsExitModalData;
import com.drametia.clgsgdr.main.reminder.INotificationData;
import com.drametia.clgsgdr.main.reminder.NotificationData;
import com.drametia.clgsgdr.main.reminder.NotificationType;
import com.drametia.clgsgdr.optimizableElements.IOptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableLinearMiniElementsAdapter;
import com.drametia.clgsgdr.utils.Constants;
import com.drametia.clgsgdr.utils.OptimizerUtils;
import com.drametia.clgsgdr.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.Locale;

/**
 * Passes itself to the adapter as the element listener, so additions and removals drive the count
 * label.
 */
public class CPUCoolerFragment extends FragmentWrapper<OptimizableLinearMiniElementsAdapter> implements IOptimizableElement {
    /**
     * Preferences file and keys holding the last cooling time in epoch milliseconds and the cooled
     * temperature; saveAsCooled writes both together.
     */
    private static final String COOLING_DATA="procleaner.cpu_cooler.cooling_time";
    private static final String COOLING_TIME_KEY="lastCoolingTime";
    private static final String CPU_TEMPERATURE_KEY="lastCooledCPUTemperature";

    /**
     * Last reading taken by the scan's background step; it stays 0 until that step runs, and
     * clean() turns a 0 into the 37 fallback.
     */
    private int cpuTemperature=0;
    private TextView temperatureLabel, temperatureDescriptionLabel, elementsCountLabel;

    /**
     * Five minutes in milliseconds (1000*60*5 = 300000), during which getCPUTemperature returns
     * the saved cooled value instead of a fresh battery reading.
     */
    private static final int COOLING_TIMEOUT=1000*60*5;
    /**
     * Result of check(Context): the number of running apps and the temperature that made the check
     * pass.
     */
    public static class CPUCoolerData{
        public CPUCoolerData(long appsCount, long temperature){
            this.appsCount=appsCount;
            this.temperature = temperature;
        }

        public long appsCount;
        public long temperature;

    }

    @Override
    public void popBack() {
        // Back presses do nothing while cleaning is in process.
        if(isCleaningInProcess())
            return;

        // Until setCanLeave(true) is called, on cleaning completion or a cancel result, back shows
        // the cooler exit modal instead of leaving.
        if(!isCanLeave()) {
            showOopsExitModal(new OopsExitModalData(getString(R.string.oopsCPUCoolerMsg), getString(R.string.oopsCPUCoolerButtonOk), getString(R.string.oopsExitModalButtonCancel), OopsExitModal.OOPS_CPU_COOLER));
        }else
            super.popBack();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.cpu_cooler_fragment, container, false);
        // Starts blocked, so popBack goes through the exit modal first.
        setCanLeave(false);

        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        temperatureLabel=view.findViewById(R.id.temperatureLabel);
        // Labels start at 0 and the normal description until the scan posts its reading.
        temperatureLabel.setText(String.format(Locale.US, "%d", 0));

        temperatureDescriptionLabel=view.findViewById(R.id.descriptionLabel);
        temperatureDescriptionLabel.setText(getTemperatureDescription(0));

        elementsAdapter=new OptimizableLinearMiniElementsAdapter(this);
        elementsList=view.findViewById(R.id.elementsList);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.setAdapter(elementsAdapter);

        elementsView=view.findViewById(R.id.elementsView);

        elementsCountLabel=view.findViewById(R.id.elementsSizeLabel);
        elementsCountLabel.setText(String.format(Locale.US, "%d", 0));

        elementsEmptyView=view.findViewById(R.id.elementsEmptyView);
        loadingView=view.findViewById(R.id.loadingView);

        cleanButton=view.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(v -> clean());

        // The view model is scoped to the activity, so results posted elsewhere in it reach this
        // observer; the view lifecycle owner ends delivery when this view is destroyed, and a null
        // result is skipped.
        ViewModelProviders.of(getActivity()).get(SharedExitViewModel.class).getResultCode().observe(getViewLifecycleOwner(), resultCode -> {
            if(resultCode==null)
                return;

            // OK runs clean() only while the clean button is enabled. CANCELED unblocks leaving
            // first, because popBack would otherwise show the modal again.
            if(resultCode==ResultCodes.RESULT_OK.ordinal()) {
                if(cleanButton.isEnabled())
                    clean();
            }else if(resultCode==ResultCodes.RESULT_CANCELED.ordinal()) {
                setCanLeave(true);
                popBack();
            }
        });

        // scan() builds the executor and starts it; onLoaded runs right after without waiting for
        // the scan to finish.
        scan();
        onLoaded();

        return view;
    }

    @Override
    public String getBoostTitle(Context context) {
        return context.getString(R.string.cpuCoolerBoostTitle);
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // The label shows the adapter's item count after each change, so adding and removing use
        // the same formula.
        elementsCountLabel.setText(String.format(Locale.US, "%s", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        elementsCountLabel.setText(String.format(Locale.US, "%s", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementClicked(OptimizableElement element) {

    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {

    }

    public static INotificationData getStaticNotificationDataInterface() {
        // The lambda builds the notification data on demand. Its check() repeats check(Context)
        // but returns the formatted ticker text (app count, then temperature) or null when no
        // notification is needed.
        return (context)->new NotificationData(NotificationType.CPU_COOLER, context.getResources().getDrawable(R.drawable.thermo_icon), context.getString(R.string.cpuCoolerNotificationTitle), "", context.getString(R.string.cpuCoolerNotificationButton)){
            @Override
            public String check() {
                long temperature=getCPUTemperature(context);
                long appsCount=0;

                // Apps are counted by iterating, since only the number is used.
                for(OptimizableElement element : Utils.getRunningApps(context))
                    ++appsCount;

                // 50 is also where the high band starts in getTemperatureDescription. For example,
                // 5 apps at 52 degrees gives the ticker, while 0 apps at 70 gives null.
                if(appsCount!=0 && temperature>=50)
                    return context.getString(R.string.cpuCoolerNotificationTicker, appsCount, temperature);
                else
                    return null;
            }
        };
    }

    /**
     * Returns null when there are no running apps or the temperature is below 50.
     * getCPUTemperature returns the saved cooled value for five minutes after cleaning, so cooling
     * to below 50 also makes this null for that time.
     */
    public static CPUCoolerData check(Context context) {
        long temperature=getCPUTemperature(context);
        long appsCount=0;

        for(OptimizableElement element : Utils.getRunningApps(context))
            ++appsCount;

        if(appsCount!=0 && temperature>=50)
            return new CPUCoolerFragment.CPUCoolerData(appsCount, temperature);
        else
            return null;
    }

    @Nullable
    @Override
    protected INotificationData getNotificationDataInterface() {
        return getStaticNotificationDataInterface();
    }

    @Nullable
    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.CPU_COOLER;
    }

    @Nullable
    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.CPU_COOLER_NATIVE;
    }

    @Override
    protected void scan() {
        // A new executor is made on each scan, and onPreExecute empties the list so a rescan does
        // not duplicate apps.
        scanningExecutor=new FragmentExecutor() {
            @Override
            public void onPreExecute() {
                elementsAdapter.clear();
            }

            @Override
            public void onExecute() {
                // Stored in the field so clean() can derive the cooled value from this reading.
                cpuTemperature=getCPUTemperature(getContext());

                for(OptimizableElement element : Utils.getRunningApps(getContext())) {
                    elementsAdapter.addItem(element);

                    // Checked after each add, so an interrupted scan keeps the apps added so far
                    // and still posts the temperature.
                    if(isInterrupted())
                        break;
                }

                // Label updates are posted with runOnUiThread because the views are touched from
                // the executor's body.
                runOnUiThread(() -> {
                    temperatureLabel.setText(String.format(Locale.US, "%d", cpuTemperature));
                    temperatureDescriptionLabel.setText(getTemperatureDescription(cpuTemperature));
                });
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // The clean check is recorded and the metric event reported as soon as clean() is called,
        // before the executor starts.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.CPU_COOLER);
        YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.CPU_COOLER_PARAM);

        // Cooled value is 30% below the current one; low results fall back to the current value or 37
        int cooled=(int) Math.ceil(cpuTemperature-cpuTemperature*0.30);
        // Examples: 43 gives ceil(30.1) = 31, which is kept. 30 gives about 21, below 25, so the
        // current 30 is used. 20, or an unscanned 0, gives under 25 while the current value is not
        // above 25, so 37 is used.
        if(cooled<25)
            cooled=cpuTemperature>25?cpuTemperature:37;
        // A final copy is needed because the anonymous executor captures it.
        final int cooledCPUTemperature=cooled;

        cleaningExecutor=new FragmentExecutor() {
            @Override
            public void onExecute() {
                // Saves now as the cooling time, starting the five-minute window in which
                // getCPUTemperature, and so both check paths, report this value.
                saveAsCooled(getContext(), System.currentTimeMillis(), cooledCPUTemperature);
            }

            @Override
            public void onPostExecute() {
                // Unblocks leaving before the completion screen, so popBack no longer shows the
                // exit modal.
                setCanLeave(true);
                showCompletionFragment(new CompletionFragmentData(R.drawable.cpu_cooler_complete_icon, getString(R.string.cpuCoolerTitle), null, null, getString(R.string.cpuCoolerCompleteTitle, getTemperatureDescription(cooledCPUTemperature))));
            }
        };

        startCleaning();
    }

    /**
     * Bands: below 50 is normal, 50 to 59 is high, 60 and up is extremal; for example, 55 reads
     * high.
     */
    private String getTemperatureDescription(int temperature) {
        if(temperature<50)
            return getString(R.string.temperatureNormal);
        else if(temperature<60)
            return getString(R.string.temperatureHigh);
        else
            return getString(R.string.temperatureExtremal);
    }

    // Uses the saved cooled value for a while after cooling, otherwise the battery temperature
    private static int getCPUTemperature(Context context) {
        // The window ends at the saved time plus 300000 ms. With no saved time the default 0 puts
        // that end far in the past, so a fresh reading is taken.
        if(getAsCooledTime(context)+COOLING_TIMEOUT>System.currentTimeMillis())
            return getLastTemperature(context);

        // A null receiver returns the last sticky battery broadcast without registering anything.
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31; a missing intent
        // yields 20 and a missing extra yields 0.
        Intent intent=context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return (intent==null)?20:intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10;
    }

    private static long getAsCooledTime(Context context) {
        return context.getSharedPreferences(COOLING_DATA, Context.MODE_PRIVATE).getLong(COOLING_TIME_KEY, 0);
    }

    private static void saveAsCooled(Context context, long coolingTime, int cpuTemperature) {
        // Both keys are rewritten in one editor so the time and the temperature change together;
        // apply() writes to disk asynchronously.
        SharedPreferences.Editor editor= context.getSharedPreferences(COOLING_DATA, Context.MODE_PRIVATE).edit();

        editor.remove(COOLING_TIME_KEY);
        editor.remove(CPU_TEMPERATURE_KEY);

        editor.putLong(COOLING_TIME_KEY, coolingTime);
        editor.putInt(CPU_TEMPERATURE_KEY, cpuTemperature);

        editor.apply();
    }

    private static int getLastTemperature(Context context) {
        // Defaults to 0 if no temperature was saved; it is only read while a saved cooling time is
        // inside the window.
        return context.getSharedPreferences(COOLING_DATA, Context.MODE_PRIVATE).getInt(CPU_TEMPERATURE_KEY, 0);
    }

    @Override
    protected void onRuntimeModeSet(@NonNull String mode) {

    }
}

/*
 * Builds the cleaner's main screen as a list of seven category groups, each created here with an
 * icon, a title and one shared listener. The same `groups` list feeds the adapter, the scan
 * executor, the clean executor and `onDestroy`, so it must be filled before `scan()` runs. A scan
 * calls each group's `scan()` in order. The clean button opens a confirmation dialog. After
 * confirmation, each group's size is added to a running total, then its `clean()` runs, and the
 * total is shown in a completion modal.
 */
package com.drametia.clgsgdr.favouriteTools.whatsappCleaner;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.admob.ADMobID;
import com.drametia.clgsgdr.fragmentWrapper.CompletionModalData;
import com.drametia.clgsgdr.fragmentWrapper.FragmentExecutor;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.utils.Constants;
import com.drametia.clgsgdr.utils.HumanReadableSize;
import com.drametia.clgsgdr.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class WhatsappCleanerFragment extends FragmentWrapper<GroupAdapter> {
    /**
     * One listener shared by every group. Each callback posts its view changes through
     * `runOnUiThread`, so group code may call it from any thread.
     */
    private final IGroupElementListener groupElementListener = new IGroupElementListener() {
        @Override
        public void onCleaningStart() {
            runOnUiThread(() -> {
                elementsView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            });
        }

        @Override
        public void onCleaningComplete() {
            runOnUiThread(() -> {
                loadingView.setVisibility(View.GONE);
                elementsView.setVisibility(View.VISIBLE);
                // Rebinds every row after cleaning, because the group objects in the adapter's
                // list changed in place and no single item is reported.
                elementsAdapter.notifyDataSetChanged();
            });
        }
    };

    /**
     * The adapter receives this list through `setItems`, so its rows follow whatever the list
     * holds.
     */
    private List<Group> groups = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whatsapp_cleaner_fragment_view, container, false);
        view.findViewById(R.id.backButton).setOnClickListener(v -> getFragmentManager().popBackStack());

        // Clearing first keeps the list at exactly seven groups when the view is recreated on the
        // same fragment instance; without it, the entries would double.
        groups.clear();
        groups.add(new Groups.ImagesGroup(this, R.drawable.photo_icon, this.getString(R.string.whatsAppCleanerImagesGroup), groupElementListener));
        groups.add(new Groups.ProfilePicturesGroup(this, R.drawable.profile_icon, this.getString(R.string.whatsAppCleanerProfilePicturesGroup), groupElementListener));
        groups.add(new Groups.VideosGroup(this, R.drawable.video_icon, this.getString(R.string.whatsAppCleanerVideosGroup), groupElementListener));
        groups.add(new Groups.AudiosGroup(this, R.drawable.audio_icon, this.getString(R.string.whatsAppCleanerAudioGroup), groupElementListener));
        groups.add(new Groups.VoiceNotesGroup(this, R.drawable.microphone_icon, this.getString(R.string.whatsAppCleanerVoiceNotesGroup), groupElementListener));
        groups.add(new Groups.WallpapersGroup(this, R.drawable.brush_icon, this.getString(R.string.whatsAppCleanerWallpapersGroup), groupElementListener));
        groups.add(new Groups.BackupsGroup(this, R.drawable.backup_icon, this.getString(R.string.whatsAppCleanerBackupsGroup), groupElementListener));

        elementsAdapter = new GroupAdapter(getContext());
        elementsAdapter.setItems(groups);
        elementsList = view.findViewById(R.id.groupsList);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable separatorDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator);
        dividerItemDecoration.setDrawable(separatorDrawable);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(dividerItemDecoration);
        elementsList.setAdapter(elementsAdapter);
        // The listener above reads `elementsView` and `loadingView`, so these fields must be
        // assigned before `scan()` can trigger any group callback.
        elementsView = elementsList;
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);
        cleanButton = view.findViewById(R.id.cleanButton);
        // Cleaning deletes data, so `clean()` runs only from the dialog's positive button; the
        // negative button and cancelling just close the dialog.
        cleanButton.setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setTitle(R.string.whatsAppCleanerWarningTitle)
                .setMessage(R.string.whatsAppCleanerWarningMessage)
                .setCancelable(true)
                .setPositiveButton(R.string.whatsAppCleanerWarningButtonOK, (dialog, which) -> clean())
                .setNegativeButton(R.string.whatsAppCleanerWarningButtonNO, (dialog, which) -> dialog.dismiss())
                .create()
                .show());

        // Called last, because the executor walks `groups` and the groups report back through
        // views assigned above.
        scan();
        onLoaded();
        return view;
    }

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.WHATSAPP_CLEANER;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.WHATSAPP_CLEANER_NATIVE;
    }

    @Override
    public void onDestroy() {
        // Releases each group before the base class tears down the fragment.
        for (Group group : groups) {
            group.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // Groups are scanned one after another. Interruption is checked only after a
                // group's `scan()` returns, so a cancel waits for the current group to finish.
                for (Group group : groups) {
                    group.scan();
                    if (isInterrupted())
                        break;
                }
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // An `AtomicLong` gives the anonymous executor a mutable total that `onPostExecute` can
        // read later, since captured locals must be effectively final.
        AtomicLong cleanedFilesSize = new AtomicLong(0L);
        YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.WHATSAPP_ALL_PARAM);
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (Group group : groups) {
                    // The size is read before `clean()`, so the total counts what each group held
                    // when cleaning began. For example, groups of 3000 and 500 bytes give 3500.
                    cleanedFilesSize.set(cleanedFilesSize.get() + group.getSize());
                    group.clean();
                    // The group being cleaned is always finished before the loop can stop, so a
                    // partial total still matches the groups actually cleaned.
                    if (isInterrupted())
                        break;
                }
            }

            @Override
            public void onPostExecute() {
                // Converts the byte total into a number and a unit for the modal.
                HumanReadableSize size = Utils.convertHumanReadableBytes(cleanedFilesSize.get());
                showCompletionModal(new CompletionModalData(getString(R.string.whatsAppCleanerCompleteTitle), size.size, size.measure));
            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };

        startCleaning();
    }

    @Override
    protected void onRuntimeModeSet(String mode) {

    }

    @Override
    public String getBoostTitle(Context context){
        return null;
    }
}

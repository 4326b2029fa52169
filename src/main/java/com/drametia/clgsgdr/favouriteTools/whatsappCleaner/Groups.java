/*
 * Supplies the concrete Group kinds, each tied to fixed folders under external storage. scan()
 * lists the regular files in those folders with searchFiles and feeds them to addElements. clean()
 * reports an analytics event and then runs deleteFiles, which removes each deleted entry and
 * lowers the size. onElementClicked() puts the group's element list in a Bundle under ELEMENTS_KEY
 * and opens an images fragment or a files fragment. The kinds differ in folders, recursion,
 * whether a rescan clears first, detail fragment and event parameter.
 */
package com.drametia.clgsgdr.favouriteTools.whatsappCleaner;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.drametia.clgsgdr.favouriteTools.whatsappCleaner.filesGroup.WhatsappCleanerFilesGroupFragment;
import com.drametia.clgsgdr.favouriteTools.whatsappCleaner.imagesGroup.WhatsappCleanerImagesGroupFragment;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.utils.Constants;
import com.drametia.clgsgdr.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Groups {
    /**
     * Bundle key under which onElementClicked() passes the element list; the detail fragments must
     * read the same key.
     */
    public static String ELEMENTS_KEY = "GroupElementsArray";

    /**
     * Returns an empty list when the folder is missing, is not a directory or cannot be listed
     * (listFiles gives null). E.g. a folder holding a.jpg, .NOMEDIA and a subfolder Sent yields
     * only a.jpg when recursive is false. Each element gets the file's icon, name, an empty
     * string, absolute path, byte length, true and null.
     */
    private static List<OptimizableElement> searchFiles(Context context, File baseDir, boolean recursive) {
        List<OptimizableElement> result = new ArrayList<>();
        if (!baseDir.exists() || !baseDir.isDirectory()) return result;

        File[] files = baseDir.listFiles();
        if (files == null) return result;
        for (File file : files) {
            if (!file.isDirectory()) {
                // The comparison ignores case, so ".NOMEDIA" is skipped too.
                if (!file.getName().equalsIgnoreCase(".nomedia")) {
                    result.add(new OptimizableElement(
                            Utils.getFileIcon(context, file),
                            file.getName(),
                            "",
                            file.getAbsolutePath(),
                            file.length(),
                            true,
                            null));
                }

            } else if (recursive) {
                // Nested folders are walked depth-first, one call per level.
                result.addAll(searchFiles(context, file, recursive));
            }
        }

        return result;
    }

    /**
     * Runs on the thread that called clean(); from GroupAdapter that is the click handler. Entries
     * whose file fails to delete stay in the list and keep their size counted.
     */
    private static void deleteFiles(Group parent, List<OptimizableElement> list) {
        Iterator<OptimizableElement> iterator = list.iterator();
        while (iterator.hasNext()) {
            OptimizableElement element = iterator.next();
            // The field named packageName holds the path used to delete the file.
            if (new File(element.packageName).delete()) {
                // Removing through the iterator keeps the walk valid while shrinking the live
                // list.
                iterator.remove();
                // Only posts the size decrease, so the displayed total drops after this loop moves
                // on.
                parent.onElementRemoved(element);
            }
        }
        // Sent once after the loop, even if no file was deleted or the list was empty.
        parent.onCleaningComplete();
    }

    /**
     * Each kind below repeats the same three overrides with different folders, fragment and event
     * parameter.
     */
    public static class ImagesGroup extends Group {

        ImagesGroup(FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener) {
            super(parentFragment, logoID, title, elementListener);
        }

        @Override
        public void onElementClicked() {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(),
                    new WhatsappCleanerImagesGroupFragment(), bundle);
        }

        @Override
        public void scan() {
            // Sent is scanned before its parent folder; both scans are non-recursive, so the
            // parent pass does not add the Sent files again. No cleanElementsList() here, so a
            // repeated scan appends to the entries already held.
            File baseFiles = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images/Sent");
            addElements(searchFiles(getParentFragment().getContext(), baseFiles, false));
            File media = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images");
            addElements(searchFiles(getParentFragment().getContext(), media, false));
        }

        @Override
        public void clean() {
            // The analytics event is reported before any file is deleted.
            YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.WHATSAPP_IMAGE_PARAM);
            deleteFiles(this, getElements());
        }
    }

    public static class ProfilePicturesGroup extends Group {

        ProfilePicturesGroup(FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener) {
            super(parentFragment, logoID, title, elementListener);
        }

        @Override
        public void onElementClicked() {
            // Profile pictures use the images fragment, like ImagesGroup.
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(),
                    new WhatsappCleanerImagesGroupFragment(), bundle);
        }

        @Override
        public void scan() {
            File baseFiles = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Profile Pictures");
            addElements(searchFiles(getParentFragment().getContext(), baseFiles, false));
        }

        @Override
        public void clean() {
            YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.WHATSAPP_PHOTO_PARAM);
            deleteFiles(this, getElements());
        }
    }

    public static class VideosGroup extends Group {

        VideosGroup(FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener) {
            super(parentFragment, logoID, title, elementListener);
        }

        @Override
        public void onElementClicked() {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(),
                    new WhatsappCleanerFilesGroupFragment(), bundle);
        }

        @Override
        public void scan() {
            // Clears first so a rescan starts from empty; this also reports (0, 0) to the size
            // listener.
            cleanElementsList();
            File baseFiles = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video/Sent");
            addElements(searchFiles(getParentFragment().getContext(), baseFiles, false));
            File baseFilesRemain = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video");
            addElements(searchFiles(getParentFragment().getContext(), baseFilesRemain, false));
            // Adds the WFC/Temp folder to the two video folders.
            File tempStatusFiles = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/WFC/Temp");
            addElements(searchFiles(getParentFragment().getContext(), tempStatusFiles, false));
        }

        @Override
        public void clean() {
            YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.WHATSAPP_VIDEO_PARAM);
            deleteFiles(this, getElements());
        }
    }

    public static class AudiosGroup extends Group {

        AudiosGroup(FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener) {
            super(parentFragment, logoID, title, elementListener);
        }

        @Override
        public void onElementClicked() {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(),
                    new WhatsappCleanerFilesGroupFragment(), bundle);
        }

        @Override
        public void scan() {
            // Clears first, as in VideosGroup, so a rescan starts from empty.
            cleanElementsList();
            File baseFiles = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Audio/Sent");
            addElements(searchFiles(getParentFragment().getContext(), baseFiles, false));
            File baseFilesRemain = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Audio");
            addElements(searchFiles(getParentFragment().getContext(), baseFilesRemain, false));
        }

        @Override
        public void clean() {
            YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.WHATSAPP_AUDIO_PARAM);
            deleteFiles(this, getElements());
        }
    }

    public static class VoiceNotesGroup extends Group {

        VoiceNotesGroup(FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener) {
            super(parentFragment, logoID, title, elementListener);
        }

        @Override
        public void onElementClicked() {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(),
                    new WhatsappCleanerFilesGroupFragment(), bundle);
        }

        @Override
        public void scan() {
            File baseFiles = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Voice Notes");
            // The only scan that passes recursive as true, so files in any subfolder of Voice
            // Notes are listed.
            addElements(searchFiles(getParentFragment().getContext(), baseFiles, true));
        }

        @Override
        public void clean() {
            YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.WHATSAPP_VOICE_PARAM);
            deleteFiles(this, getElements());
        }
    }

    public static class WallpapersGroup extends Group {

        WallpapersGroup(FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener) {
            super(parentFragment, logoID, title, elementListener);
        }

        @Override
        public void onElementClicked() {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(),
                    new WhatsappCleanerImagesGroupFragment(), bundle);
        }

        @Override
        public void scan() {
            // Wallpaper folder only, non-recursive, with no clearing before the scan.
            File baseFiles = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/Wallpaper");
            addElements(searchFiles(getParentFragment().getContext(), baseFiles, false));
        }

        @Override
        public void clean() {
            YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.WHATSAPP_BACKGROUNDS_PARAM);
            deleteFiles(this, getElements());
        }
    }

    public static class BackupsGroup extends Group {

        BackupsGroup(FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener) {
            super(parentFragment, logoID, title, elementListener);
        }

        @Override
        public void onElementClicked() {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(),
                    new WhatsappCleanerFilesGroupFragment(), bundle);
        }

        @Override
        public void scan() {
            // Lists files directly inside Databases; subfolders are skipped because recursive is
            // false.
            File baseFiles = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Databases");
            addElements(searchFiles(getParentFragment().getContext(), baseFiles, false));
        }

        @Override
        public void clean() {
            YandexMetrica.reportEvent(Constants.CLEAN_GROUP, Constants.WHATSAPP_BACKUP_PARAM);
            deleteFiles(this, getElements());
        }
    }
}

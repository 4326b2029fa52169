/*
 * Holds the junk categories the cleaner screen lists, each turning installed apps or storage into
 * OptimizableElement entries and cleaning the selected ones. CacheJunk uses each app's reported
 * cache size minus an amount stored in shared preferences as already cleared, and cleaning only
 * raises that stored amount. MemoryJunk and ADJunk measure per-package folders under Android/data
 * on external storage and delete their files. OldAPKJunk searches external storage for apk files
 * and deletes the selected ones.
 */
package com.drametia.clgsgdr.junkCleaner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class Junks {

    /**
     * Name of the preferences file that maps a package name to the bytes recorded as cleared for
     * it.
     */
    private final static String CLEANED_PACKAGES = "procleaner.junk_cleaner.cleared_elements";

    public static class CacheJunk extends Junk {
        private Activity activity;
        CacheJunk(Activity activity, int iconRes, String titleString) {
            super(iconRes, titleString, true);
            this.activity = activity;
        }
        private void saveAsCleared(Context appContext, String clearedPackage, long clearedSize){
            SharedPreferences sharedPref = appContext.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Remove and put go through one editor, so the stored value ends up as the new size.
            editor.remove(clearedPackage);
            editor.putLong(clearedPackage, clearedSize);
            editor.apply();
        }
        private long getAsClearedSize(Context appContext, String clearedPackage){
            SharedPreferences sharedPref = appContext.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
            return sharedPref.getLong(clearedPackage, 0);
        }
        @Override
        public void scan(List<OptimizableElement> installedApps) {
            // On Android O or later without usage-stats access it lists nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(getActivity().getBaseContext())){
                return;
            }
            for(OptimizableElement app: installedApps){
                // Subtracts what was already recorded: a reported cache of 5000 bytes with 3000
                // recorded shows 2000, and if the record covers the whole cache the app is not
                // listed.
                long size = app.packageSize.cacheSize
                        - getAsClearedSize(getActivity().getBaseContext(), app.packageName);
                if(size > 0){
                    addElement(new OptimizableElement(app.icon, app.title, app.description,
                            app.packageName, size,true, null));
                }
            }
        }

        @Override
        public void clean() {
            for(OptimizableElement element: getElementsAdapter().getSelectedElements()) {
                // Adds this element's size to the earlier record so the next scan subtracts the
                // total: 3000 recorded plus 2000 cleaned stores 5000. No files are deleted;
                // element.size is reported as cleaned.
                saveAsCleared(getActivity().getBaseContext(), element.packageName,
                        element.size + getAsClearedSize(getActivity().getBaseContext(), element.packageName));
                onElementCleaned(element, element.size);
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }
    public static class MemoryJunk extends Junk {
        private Activity activity;
        MemoryJunk(Activity activity, int iconRes, String titleString) {
            super(iconRes, titleString);
            this.activity = activity;
        }

        @Override
        public void scan(List<OptimizableElement> installedApps) {
            String extDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            for(OptimizableElement app: installedApps){
                // Builds <external storage>/Android/data/<package>/cache for each app.
                String cacheDir = String.format(Locale.US, "%s%sAndroid%sdata%s%s%scache",
                        extDirectory, File.separator, File.separator, File.separator,
                        app.packageName, File.separator);
                Pair<List<String>, Long> folder = JunkUtils.getFolderSize(new File(cacheDir));
                // Any folder that yields a result is listed, even when its files add up to zero
                // bytes.
                if(folder != null){
                    addElement(new OptimizableElement(
                            app.icon, app.title, app.description, app.packageName,
                            folder.second == null ? 0 : folder.second, true, folder.first));
                }
            }
        }

        @Override
        public void clean() {
            for(OptimizableElement element: getElementsAdapter().getSelectedElements()) {
                // Reports the bytes actually deleted, which can be less than the size shown when
                // some files fail to delete.
                onElementCleaned(element, JunkUtils.deleteFiles(element.files));
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }
    public static class ADJunk extends Junk {
        private Activity activity;

        ADJunk(Activity activity, int iconRes, String titleString) {
            super(iconRes, titleString);
            this.activity = activity;
        }

        /**
         * Сканирование рекламных файлов
         */
        @Override
        public void scan(List<OptimizableElement> installedApps) {
            String extDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            for(OptimizableElement app: installedApps){
                // Builds <external storage>/Android/data/<package>/files/al for each app.
                String adDir = String.format(Locale.US, "%s%sAndroid%sdata%s%s%sfiles%sal",
                        extDirectory, File.separator, File.separator, File.separator,
                        app.packageName, File.separator, File.separator);
                Pair<List<String>, Long> folder = JunkUtils.getFolderSize(new File(adDir));
                // Unlike MemoryJunk, only folders with a positive size are listed.
                if(folder != null && folder.second != null && folder.second > 0){
                    addElement(new OptimizableElement(
                            app.icon, app.title, app.description, app.packageName,
                            folder.second, true, folder.first));
                }
            }
        }

        @Override
        public void clean() {
            for(OptimizableElement element: getElementsAdapter().getSelectedElements()) {
                onElementCleaned(element, JunkUtils.deleteFiles(element.files));
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }
    public static class OldAPKJunk extends Junk {
        private Activity activity;
        OldAPKJunk(Activity activity, int iconRes, String titleString) {
            super(iconRes, titleString);
            this.activity = activity;
        }

        /**
         * Recursive search that returns the file itself when given a lone apk file, and skips any
         * directory named "Android" at any depth.
         */
        private List<File> searchAPKFilesInDirectory(File file){
            if(!file.isDirectory()){
                if(JunkUtils.getFileExtension(file).equals("apk")){
                    return Collections.singletonList(file);
                }
                return Collections.emptyList();
            }
            File[] fList = file.listFiles();
            if(fList == null)
                return Collections.emptyList();
            List<File> fileList = new ArrayList<>();
            for(File f: fList){
                if(f.isDirectory()){
                    if(f.getName().equals("Android"))
                        continue;
                    fileList.addAll(searchAPKFilesInDirectory(f));
                }
                else if(JunkUtils.getFileExtension(f).equals("apk")){
                    fileList.add(f);
                }
            }
            return fileList;
        }

        @Override
        public void scan(List<OptimizableElement> installedApps) {
            File extDirectory = Environment.getExternalStorageDirectory();
            for(File f: searchAPKFilesInDirectory(extDirectory)){
                // Zero-length apk files are skipped; the absolute path is stored in the
                // packageName slot, which clean reads back to find the file.
                if(f.length() > 0)
                    addElement(new OptimizableElement(
                            getActivity().getResources().getDrawable(
                                    R.drawable.appmanager_tool_icon),
                            getActivity().getString(R.string.oldAPKJunkElementTitlePostfix, f.getName()),
                            "", f.getAbsolutePath(), f.length(),
                            true, null));
            }
        }

        @Override
        public void clean() {
            for(OptimizableElement element: getElementsAdapter().getSelectedElements()) {
                File f = new File(element.packageName);
                // Cleaned size is reported only when the file was really deleted.
                if (f.delete()) {
                    onElementCleaned(element, element.size);
                }
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }
    public static class MoreJunk extends Junk {
        private Activity activity;

        MoreJunk(Activity activity, int iconRes, String titleString) {
            super(iconRes, titleString);
            this.activity = activity;
        }

        @Override
        public void scan(List<OptimizableElement> installedApps) {

        }

        @Override
        public void clean() {

        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }
}

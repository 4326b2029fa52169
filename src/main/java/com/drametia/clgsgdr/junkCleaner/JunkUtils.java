/*
 * Static file helpers used by the junk categories: they get a file's extension from its URI, walk
 * a folder to get its total size and file paths, and delete a list of files while summing the
 * bytes removed.
 */
package com.drametia.clgsgdr.junkCleaner;

import android.net.Uri;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class JunkUtils {
    static String getFileExtension(File file){
        // The extension is taken from the file's URI string, e.g. a file named app.apk gives
        // "apk".
        return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
    }
    /**
     * Returns null for a missing path, an unlistable directory, or a directory where nothing was
     * counted (an empty folder); a single file gives its own path and length. Hidden
     * subdirectories are skipped, but hidden files are counted. Example: a folder with files of 10
     * and 20 bytes and a subfolder holding 5 bytes gives 35 and three paths.
     */
    static Pair<List<String>, Long> getFolderSize(File file){
        if(!file.exists())
            return null;

        List<String> fileNameList = new ArrayList<>();
        if(!file.isDirectory()){
            fileNameList.add(file.getAbsolutePath());
            return Pair.create(fileNameList, file.length());
        }
        String[] fileList = file.list();

        if(fileList == null)
            return null;

        long folderSize = 0;
        Pair<List<String>, Long> p = null;
        for(int i = 0; i < fileList.length; i++){
            File nextFile = new File(file, fileList[i]);
            if(!nextFile.isDirectory()){
                fileNameList.add(nextFile.getAbsolutePath());
                folderSize += nextFile.length();
                p = new Pair<>(fileNameList, folderSize);
            }
            else {
                if(nextFile.isHidden())
                    continue;
                // A subfolder that returns null adds nothing but doesn't stop the walk.
                Pair<List<String>, Long> sub = getFolderSize(nextFile);
                if(sub != null) {
                    folderSize += sub.second;
                    fileNameList.addAll(sub.first);
                    p = new Pair<>(fileNameList, folderSize);
                }
            }
        }

        return p;
    }

    /**
     * Deletes the files and returns the size of those that were deleted
     */
    static long deleteFiles(List<String> files){
        long deletedSize = 0;
        if(files != null) {
            for (String file : files) {
                File f = new File(file);
                // The length is read before deleting because a deleted file then reports 0; only
                // files that were actually deleted add to the total.
                long length = f.length();
                if (f.delete())
                    deletedSize += length;
            }
        }
        return deletedSize;
    }
}

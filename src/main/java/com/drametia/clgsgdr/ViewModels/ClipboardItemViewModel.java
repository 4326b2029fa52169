/*
 * Exposes the clipboard history as paged LiveData filtered by text, and runs inserts and deletes
 * on a background thread. initAllClipboardItems must be called first: it stores the DAO and builds
 * clipboardItemAllList, and every write method uses that DAO.
 */
package com.drametia.clgsgdr.ViewModels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.drametia.clgsgdr.data.dao.ClipboardItemDao;
import com.drametia.clgsgdr.domain.ClipboardItemEntity;
import com.drametia.clgsgdr.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClipboardItemViewModel extends ViewModel {

    private ClipboardItemDao clipboardItemDao;

    public MutableLiveData<String> filterTextAll = new MutableLiveData<>();
    /**
     * Null until initAllClipboardItems runs; observers must subscribe after that call.
     */
    public LiveData<PagedList<ClipboardItemEntity>> clipboardItemAllList;

    public static final int PAGE_SIZE = 15;

    /**
     * A single thread runs writes one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ClipboardItemViewModel(){

    }

    public void initAllClipboardItems(ClipboardItemDao clipboardItemDao){
        this.clipboardItemDao = clipboardItemDao;

        // Pages of 15 items, with a first load of about 100 items.
        PagedList.Config pagedListConfig = (new PagedList.Config.Builder())
                .setPageSize(PAGE_SIZE)
                .setInitialLoadSizeHint(100).build();

        // Each new filterTextAll value swaps in a new paged source; nothing is emitted until the
        // filter receives its first value.
        clipboardItemAllList = Transformations.switchMap(filterTextAll, filterText -> {
                    // null, "" and "%%" all load the full list instead of a filtered one.
                    if (filterText == null || filterText.equals("") || filterText.equals("%%")) {
                        return (new LivePagedListBuilder<>(clipboardItemDao.loadAllClipboardItem(), pagedListConfig)).build();
                    } else {
                        return (new LivePagedListBuilder<>(clipboardItemDao.loadAllClipboardItemByMessage(filterText), pagedListConfig)).build();
                    }
                });
    }

    public void insertClipboardItem(ClipboardItemEntity clipboardItemEntity){
        executor.execute(
                () -> clipboardItemDao.addCustomClipboardItem(clipboardItemEntity));
    }

    public void deleteClipboardItem(ClipboardItemEntity clipboardItemEntity,Context context){
        executor.execute(() -> {
            clipboardItemDao.deleteClipboardItem(clipboardItemEntity);
            // The history count is refreshed after the delete, on the same worker thread.
            Utils.refreshCntClipboardHistoryInService(context);
        });
    }

    public void deleteAllClipboardItem(Context context){
        executor.execute(() -> {
            clipboardItemDao.deleteAllClipboardItem();
            Utils.refreshCntClipboardHistoryInService(context);
        });
    }

    @Override
    protected void onCleared() {
        // Queued writes still finish, but any write submitted after this throws
        // RejectedExecutionException.
        executor.shutdown();
    }
}

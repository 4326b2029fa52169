/*
 * Runs a duplicate-image scan inside a bound, same-process service and reports it two ways: as a
 * replayed stream of ScanViewState and as callbacks to one registered listener. findDuplicates
 * runs the comparison on an io thread and moves its items to the main thread. It then hands the
 * finished groups to a mapping step whose success emits Scanned, notifies the listener and stops
 * the service. onCreate seeds the state from stored duplicates, so a client that binds later sees
 * Scanned rather than Idle. Only one comparison is tracked, and starting another disposes the
 * previous one.
 */
package com.zaldarex.duplicatesfinder.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.zaldarex.duplicatesfinder.DuplicatesFinder
import com.zaldarex.duplicatesfinder.model.entity.BaseImageModel
import com.zaldarex.duplicatesfinder.model.entity.CompareProgress
import com.zaldarex.duplicatesfinder.model.entity.GroupingResult
import com.zaldarex.duplicatesfinder.model.interactor.ImageInteractor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import timber.log.Timber

class DuplicateFinderService : Service() {

    private var duplicatesFinder: DuplicatesFinder? = null

    private lateinit var imageInteractor: ImageInteractor
    private var compareImagesDisposable: Disposable? = null

    private var startTime: Long = 0

    // Binder given to clients
    private val binder = LocalBinder()

    /**
     * BehaviorSubject replays the latest state to each new subscriber, so a client binding
     * mid-scan gets the current progress at once.
     */
    private var viewStateSubject: BehaviorSubject<ScanViewState> =
        BehaviorSubject.createDefault(ScanViewState.Idle)

    /**
     * Holds a single listener; subscribe replaces any earlier one.
     */
    private var listener: IDuplicatesFinderService? = null

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    inner class LocalBinder : Binder() {
        fun getService(): DuplicateFinderService = this@DuplicateFinderService
    }

    override fun onCreate() {
        super.onCreate()

        duplicatesFinder = DuplicatesFinder.getInstance(this)

        imageInteractor = DuplicatesFinder.getImageInteractor()


        Timber.d("onCreate service")

        val duplicates = imageInteractor.getPhotoDuplicates()

        // Only a non-empty stored result changes the state; null or empty leaves Idle.
        if (!duplicates.isNullOrEmpty()) {
            viewStateSubject.onNext(ScanViewState.Scanned(duplicates.size))
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Timber.i("Received start id $startId: $intent")

        // Not restarted if killed after returning from here
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onDestroy() {
        // Disposes an unfinished comparison so it stops emitting once the service is destroyed.
        compareImagesDisposable?.dispose()
        super.onDestroy()
    }

    fun subscribe(listener: IDuplicatesFinderService) {
        this.listener = listener
    }

    fun getScanningStatus(): Subject<ScanViewState> {
        return viewStateSubject
    }

    fun findDuplicates() {
        if (compareImagesDisposable != null) {
            if (compareImagesDisposable?.isDisposed == false) {
                compareImagesDisposable?.dispose()
            }
        }

        startTime = System.currentTimeMillis()

        compareImagesDisposable = imageInteractor.compare()
            .doOnSubscribe {
                viewStateSubject.onNext(ScanViewState.ScanningStarted)
                imageInteractor.cleanStorage()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<CompareProgress>() {

                override fun onNext(progress: CompareProgress) {
                    // An item counts as progress if it has a current index, otherwise as final if
                    // it has a result. ScanInProgress takes the total first, while the listener
                    // gets the current index first.
                    if (progress.currentImage != null) {
                        viewStateSubject.onNext(ScanViewState.ScanInProgress(progress.totalImages, progress.currentImage))
                        listener?.onProgressChanged(progress.currentImage, progress.totalImages)

                    } else if (progress.result != null) {
                        onCompareImagesCompleted(progress.result)
                    }
                }

                override fun onError(e: Throwable) {
                    viewStateSubject.onNext(ScanViewState.Error(e))
                }

                // Completion alone emits nothing, because the scan ends only when an item carrying
                // a result arrives.
                override fun onComplete() {}
            })
    }

    private fun onCompareImagesCompleted(result: List<Set<BaseImageModel>>) {
        imageInteractor.mapImages(result)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onCompareImagesSuccess(it)
            }, {
                viewStateSubject.onNext(ScanViewState.Error(it))
            })
    }

    /**
     * Elapsed time is whole seconds by integer division, so 2500 ms logs 2. Scanned carries the
     * number of groups, not images.
     */
    private fun onCompareImagesSuccess(groupingResults: List<GroupingResult>) {
        Timber.d("Scan completed in:${(System.currentTimeMillis() - startTime) / 1000} seconds")
        viewStateSubject.onNext(ScanViewState.Scanned(groupingResults.size))
        listener?.onScanningComplete()
        stopSelf()
    }

    fun getDuplicatedImages() = imageInteractor.getPhotoDuplicates()
}

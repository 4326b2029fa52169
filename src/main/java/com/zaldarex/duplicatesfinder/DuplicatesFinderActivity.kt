/*
 * A base activity that starts and binds to the duplicate-finder service while it is visible, then
 * streams the service's scan state to subclasses. onStart starts and binds the service. Once
 * connected, the binder gives the service instance, and the activity subscribes to its scanning
 * status, delivering each state on the main thread to setScanStatus. onStop unbinds and disposes
 * the subscription, and findDuplicates forwards to the service only while a reference is held.
 */
package com.zaldarex.duplicatesfinder

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import androidx.appcompat.app.AppCompatActivity

import com.zaldarex.duplicatesfinder.service.DuplicateFinderService
import com.zaldarex.duplicatesfinder.service.ScanViewState

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

abstract class DuplicatesFinderActivity : AppCompatActivity() {

    private var bound = false
    private var service: DuplicateFinderService? = null
    private var scanStatusDisposable: Disposable? = null

    override fun onStart() {
        super.onStart()
        // Binding here and unbinding in onStop ties the connection to the activity's visible
        // lifetime.
        tryToStartService()
    }

    override fun onStop() {
        tryToStopService()
        // Disposing stops further states from reaching a view that is no longer shown.
        scanStatusDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
        super.onStop()
    }

    abstract fun setScanStatus(scanViewState: ScanViewState)

    private fun tryToStartService() {
        Timber.d("try to start service")
        try {
            Intent(this, DuplicateFinderService::class.java).also { intent ->
                startService(intent)
                bindService(intent, connection, Context.BIND_AUTO_CREATE)
            }
        } catch (ex: Exception) {
        }
    }

    private fun tryToStopService() {
        try {
            // unbindService throws when there is no active binding, and this catch absorbs that
            // case.
            unbindService(connection)
        } catch (ignore: Exception) {
        }
        bound = false
    }

    private fun subscribeToScanStatus() {
        Timber.d("subscribeToScanStatus")
        // This runs only from onServiceConnected, right after service is assigned, so the non-null
        // assertion holds there.
        scanStatusDisposable = service!!.getScanningStatus().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ scanViewState ->
                setScanStatus(scanViewState)
            })
    }

    fun findDuplicates() {
        // This does nothing when there is no connection, such as before onServiceConnected or
        // after a disconnect.
        service?.apply {
            findDuplicates()
        }
    }

    private val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast works only for a binder returned from the same process.
            val binder = service as DuplicateFinderService.LocalBinder
            this@DuplicatesFinderActivity.service = binder.getService()
            bound = true
            subscribeToScanStatus()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bound = false
            this@DuplicatesFinderActivity.service = null
        }
    }

}

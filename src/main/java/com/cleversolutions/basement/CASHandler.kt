package com.cleversolutions.basement

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Runs work in order on one worker thread, or on the main thread.
 */
object CASHandler {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One thread, so posted actions run one at a time in the order they were posted. Daemon, so
     * the worker never keeps the process alive.
     */
    private val worker = Executors.newSingleThreadExecutor { task ->
        Thread(task, "CASHandler").apply { isDaemon = true }
    }

    fun post(action: () -> Unit) {
        worker.execute(action)
    }

    fun main(action: () -> Unit): CASJob = main(0L, action)

    fun main(delayMillis: Long, action: () -> Unit): CASJob {
        // The job is returned before it runs, so the caller can cancel it until then.
        val job = CASJob(mainHandler, action)
        mainHandler.postDelayed(job, delayMillis)
        return job
    }

    /**
     * Runs at once on the main thread, else posts there.
     */
    fun selft(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else main(action)
    }
}

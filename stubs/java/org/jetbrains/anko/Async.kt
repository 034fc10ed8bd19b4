// Stand-in for org.jetbrains.anko's doAsync/uiThread: a small working replacement, the library is
// not served here.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/** Runs task on a background thread; a throwable goes to exceptionHandler, or is printed and dropped. */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else t.printStackTrace()
        }
    }
}

/**
 * Posts f to the main looper while the receiver is alive (an Activity: not finishing or
 * destroyed). Returns false when the receiver is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    // Unlike Anko's uiThread, this one drops the call when the Activity is finishing or destroyed,
    // and it always posts, even from the main thread.
    if (ref is Activity && (ref.isFinishing || ref.isDestroyed)) return false
    Handler(Looper.getMainLooper()).post { f(ref) }
    return true
}

// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2) on RxJava 2: only what the app calls.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * Asks the system for permissions on behalf of an activity or a fragment, through a headless
 * fragment added to its fragment manager.
 */
class RxPermissions private constructor(
    private val context: () -> Context,
    private val fragmentManager: () -> FragmentManager
) {

    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.requireContext() }, { fragment.childFragmentManager })

    /**
     * Emits one Permission per name, then completes: the granted ones at once, the others when the
     * system has answered. When the host can no longer ask (it is gone), those are reported refused.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val names = permissions.toList()
        return Observable.create { emitter ->
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ask(names, emitter)
            } else {
                Handler(Looper.getMainLooper()).post { ask(names, emitter) }
            }
        }
    }

    private fun ask(names: List<String>, emitter: ObservableEmitter<Permission>) {
        var left = names
        try {
            val context = context()
            val missing = names.filter {
                val granted = ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
                if (granted) emitter.onNext(Permission(it, true, false))
                !granted
            }
            left = missing
            if (missing.isEmpty()) {
                emitter.onComplete()
                return
            }
            val fragment = requestFragment()
            fragment.request(missing.toTypedArray()) { asked, results ->
                // An interrupted request answers with empty arrays: its permissions count as refused.
                for (name in missing) {
                    val i = asked.indexOf(name)
                    val granted = i in results.indices && results[i] == PackageManager.PERMISSION_GRANTED
                    emitter.onNext(Permission(name, granted, !granted && fragment.shouldShowRequestPermissionRationale(name)))
                }
                emitter.onComplete()
            }
        } catch (e: IllegalStateException) {
            // The host is detached or destroyed: nothing can be asked any more.
            for (name in left) emitter.onNext(Permission(name, false, false))
            emitter.onComplete()
        }
    }

    private fun requestFragment(): PermissionRequestFragment {
        val manager = fragmentManager()
        (manager.findFragmentByTag(TAG) as? PermissionRequestFragment)?.let { return it }
        val fragment = PermissionRequestFragment()
        manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        return fragment
    }

    /**
     * Holds the requests in flight, by request code, until the system answers them.
     */
    class PermissionRequestFragment : Fragment() {
        private val pending = HashMap<Int, (Array<String>, IntArray) -> Unit>()
        private var nextCode = 0

        fun request(names: Array<String>, onResult: (Array<String>, IntArray) -> Unit) {
            val code = nextCode
            nextCode = (nextCode + 1) and 0xff
            pending[code] = onResult
            @Suppress("DEPRECATION")
            requestPermissions(names, code)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            pending.remove(requestCode)?.invoke(permissions, grantResults)
        }
    }

    private companion object {
        const val TAG = "com.tbruyelle.rxpermissions2.RxPermissions"
    }
}

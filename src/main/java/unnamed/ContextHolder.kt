package unnamed

import android.content.Context
import java.lang.ref.WeakReference

/**
 * The context the wallet SDK was first initialized with.
 */
object ContextHolder {
    /**
     * Held weakly so the holder never keeps a context alive; null until set, and get() may return
     * null later.
     */
    var applicationContext: WeakReference<Context>? = null
}

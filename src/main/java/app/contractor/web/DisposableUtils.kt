package app.contractor.web

import xj.c_2

object DisposableUtils {

    object Disposer {
        /**
         * Null or already disposed values are skipped, so repeated calls do nothing more.
         */
        fun dispose(disposable: c_2?) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose()
            }
        }
    }

    @JvmStatic
    fun disposeSafely(disposable: c_2?) {
        Disposer.dispose(disposable)
    }
}

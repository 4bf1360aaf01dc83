// Stand-in for the Adobe mobile SDK (Mobile Core), which no registry here serves: only the members
// this app calls. It talks to no Adobe service: it keeps and logs what it is given.
package com.adobe.marketing.mobile

import android.app.Application
import android.util.Log

object MobileCore {

    private const val TAG = "MobileCore"

    // A plain private field: a property with a setter would clash with setApplication on the JVM.
    @Volatile
    private var currentApplication: Application? = null

    /** The application given to [setApplication], or null before that. */
    val application: Application?
        get() = currentApplication

    /** The app id given to [configureWithAppID], or null before that. */
    @Volatile
    var appId: String? = null
        private set

    /** Every extension class registered so far, in registration order. */
    @Volatile
    var registeredExtensions: List<Class<out Extension?>> = emptyList()
        private set

    @JvmStatic
    fun setApplication(application: Application) {
        currentApplication = application
        Log.d(TAG, "setApplication: ${application.javaClass.name}")
    }

    @JvmStatic
    fun configureWithAppID(appId: String) {
        this.appId = appId
        Log.d(TAG, "configureWithAppID: $appId")
    }

    /**
     * Records the extension classes. [callback], when given, runs once they are all recorded.
     */
    @JvmStatic
    fun registerExtensions(extensions: List<Class<out Extension?>>, callback: (() -> Unit)?) {
        synchronized(this) {
            registeredExtensions = registeredExtensions + extensions
        }
        for (extension in extensions) {
            Log.d(TAG, "registerExtensions: ${extension.name}")
        }
        // This calls back on the caller's thread before returning. The real SDK registers
        // extensions asynchronously and calls back later.
        callback?.invoke()
    }
}

/*
 * Sets up the app process: the React Native host, Firebase and remote config, notification
 * channels, the Adobe mobile SDK extensions and the Iterable context. onCreate runs these steps in
 * order on the main thread. Only the remote config wait moves to a background coroutine, so
 * onCreate returns before remote config is ready. Failures in remote config and Adobe setup are
 * caught and logged, so they do not stop startup.
 */
package com.ef.easyfundraising

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.util.Log
import com.adobe.marketing.mobile.Assurance
import com.adobe.marketing.mobile.Edge
import com.adobe.marketing.mobile.Extension
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.edge.bridge.EdgeBridge
import com.ef.easyfundraising.donationReminder.api.config.ConfigRepository
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.iterable.iterableapi.IterableApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class MainApplication : Application(), ReactApplication {

  /**
   * SupervisorJob keeps one failing child from cancelling the others; the scope is never cancelled
   * here, so it lives as long as the process.
   */
  private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  override val reactNativeHost: ReactNativeHost =
    object : DefaultReactNativeHost(this) {
      override fun getPackages(): List<ReactPackage> =
        PackageList(this).packages.apply {
          // The app's own bridge package is appended to the autolinked package list.
          add(EasyfundraisingBridgePackage())
        }

      override fun getJSMainModuleName(): String = "index"

      // Developer support and the new architecture are off, and Hermes is on.
      override fun getUseDeveloperSupport(): Boolean = false

      override val isNewArchEnabled: Boolean = false
      override val isHermesEnabled: Boolean = true
    }

  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(this.applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, false)
    // Firebase is initialised before initialiseRemoteConfig asks for the FirebaseRemoteConfig
    // instance.
    Firebase.initialize(this)
    initialiseRemoteConfig()

    createNotificationChannels()
    initializeAdobeCampaignClassic()
    IterableApi.setContext(this)
  }

  private fun initialiseRemoteConfig() {
    // Tasks.await must not run on the main thread, so the wait happens on the IO dispatcher.
    applicationScope.launch(Dispatchers.IO) {
      try {
        // Initialize FirebaseRemoteConfig and ensure it completes
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val task = remoteConfig.ensureInitialized()
        Tasks.await(task)  // Block this coroutine on IO until initialization is done

        // ConfigRepository is called only after ensureInitialized completes, and back on the main
        // thread.
        withContext(Dispatchers.Main) {
          // After initialization is complete, continue on Main
          ConfigRepository.initialiseRemoteConfig()
        }
      } catch (e: Exception) {
        // Log the failure
        Log.e("MainApplication", "Firebase Remote Config failed to initialize", e)
      }
    }
  }


  // Create Android Notification Channels to be used with Android Oreo+
  // If Android device is below Oreo, nothing will happen
  private fun createNotificationChannels() {
    val CHANNEL_OFFERS = "CHANNEL_OFFERS"
    val CHANNEL_CAUSES = "CHANNEL_CAUSES"
    val CHANNEL_NEWS = "CHANNEL_NEWS"

    // Each row holds the channel id, the user-visible name and the description, in that order,
    // read by index below.
    val channels = arrayOf(
      arrayOf(
        CHANNEL_OFFERS,
        "Offers",
        "Receive notifications about special shopping offers"
      ),
      arrayOf(
        CHANNEL_CAUSES,
        "Causes",
        "Receive notifications about the cause you support"
      ),
      arrayOf(CHANNEL_NEWS, "News", "Receive notifications from easyfundraising.org.uk")
    )

    // Notification channels exist only from Android O; on older versions no channel is created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      for (i in channels.indices) {
        // This runs on every launch; for an existing id, Android keeps the channel and the user's
        // settings for it.
        val channel = NotificationChannel(
          channels[i][0],  // CHANNEL_ID
          channels[i][1],  // name
          NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.description = channels[i][2]
        val notificationManager =
          getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)
      }
    }
  }

  private fun initializeAdobeCampaignClassic() {
    MobileCore.setApplication(this)
    try {
      // Both the core Identity extension and the edge Identity extension are registered, the
      // latter under its full name to avoid the name clash.
      val extensionsToRegister: List<Class<out Extension?>> = listOf(
        Lifecycle.EXTENSION,
        Signal.EXTENSION,
        Edge.EXTENSION,
        EdgeBridge.EXTENSION,
        Assurance.EXTENSION,
        Identity.EXTENSION,
        com.adobe.marketing.mobile.edge.identity.Identity.EXTENSION
      )
      // The app id is configured before the extensions are registered; registerExtensions gets
      // null as its completion callback.
      MobileCore.configureWithAppID(getString(R.string.ADOBE_APP_ID))
      MobileCore.registerExtensions(extensionsToRegister, null)
    } catch (e: Exception) {
      // Exceptions are printed, not rethrown, so startup continues without the Adobe SDK.
      e.printStackTrace()
    }
  }
}

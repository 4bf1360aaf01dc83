package com.ef.easyfundraising

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A plain stand-in for the Play Store, a host program: only what the Install Referrer library's
 * client needs to connect, its package and its install-referrer service.
 */
object PlayStore {
  private const val BIND_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"
  private val referrerService = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")

  /** The app was installed now through a Play Store link that carried [referrer]. */
  fun install(referrer: String) {
    val app = RuntimeEnvironment.getApplication()
    // Both timestamps are this moment in whole seconds, the unit the referrer bundle carries.
    val seconds = System.currentTimeMillis() / 1000
    // The client asks for Play Store 8.3.73 or later.
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = referrerService.packageName; longVersionCode = 80837300 })
    // The client binds by this action to this component, and without the filter the service would
    // not resolve.
    shadowOf(app.packageManager).addServiceIfNotPresent(referrerService)
    shadowOf(app.packageManager).addIntentFilterForService(referrerService, IntentFilter(BIND_ACTION))
    val service = object : IGetInstallReferrerService.Stub() {
      override fun c(request: Bundle) = Bundle().apply {
        // These keys fill the client's referrer details. The instant flag is false, as for a
        // normal install.
        putString("install_referrer", referrer)
        putLong("referrer_click_timestamp_seconds", seconds)
        putLong("install_begin_timestamp_seconds", seconds)
        putBoolean("google_play_instant", false)
      }
    }
    // The intent must match the client's bind in action and component for Robolectric to hand back
    // this binder.
    val bind = Intent(BIND_ACTION).setComponent(referrerService)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, referrerService, service)
    // On a device, unbinding does not report a disconnect; Robolectric's default does.
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
  }
}

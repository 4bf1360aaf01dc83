package com.ef.easyfundraising

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.ef.easyfundraising.donationReminder.UrlExtractorService
import com.ef.easyfundraising.donationReminder.api.config.ConfigRepository
import com.ef.easyfundraising.stubs.LocalApiServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import android.view.View
import android.view.WindowManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * What the device does around the app in tests and the start: lets time pass on the main thread
 * while the app's background work runs, and shows the service an app's window.
 */
object Host {
  /** Runs the main looper for [millis] of app time, in real time, so network and IO work can land. */
  fun settle(millis: Long = 1500) {
    // A display draws a frame every 16 ms; Robolectric's default draws the next one at once, so the
    // loading dots' endless animation would never let the looper idle.
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    // millis / 50 steps of 50 ms each: 1500 gives 30 steps, and a remainder under 50 ms is
    // dropped, so settle(1100) runs 22 steps.
    repeat((millis / 50).toInt()) {
      // The real sleep lets background threads make progress before the looper catches up the same
      // 50 ms of app time.
      Thread.sleep(50)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
  }

  /** The Donation Reminder among the enabled accessibility services, as the user's switch in Settings puts it. */
  fun enableService() {
    val app = RuntimeEnvironment.getApplication()
    val enabled = AccessibilityServiceInfo()
    // Package and class name mark the entry as this app's UrlExtractorService in the enabled list.
    enabled.resolveInfo = ResolveInfo().apply {
      serviceInfo = ServiceInfo().apply { packageName = app.packageName; name = UrlExtractorService::class.java.name }
    }
    shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabledAccessibilityServiceList(listOf(enabled))
  }

  /** The service, enabled, then created and connected as the system binds it. */
  fun connectService(): UrlExtractorService {
    enableService()
    val service = Robolectric.setupService(UrlExtractorService::class.java)
    // setupService only creates the service, and onServiceConnected is protected, so it is called
    // by reflection to do what the system's bind would.
    UrlExtractorService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
    return service
  }

  /** The overlay windows on screen, oldest first: the Donation Reminder's alert is one. */
  fun overlays(): List<View> =
    Shadow.extract<ShadowWindowManagerImpl>(RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)).views
      .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY }

  /** The window of [packageName] comes to the front, holding [views]: bare view id to text. */
  fun windowOf(service: UrlExtractorService, packageName: String, vararg views: Pair<String, String>) {
    val root = AccessibilityNodeInfo.obtain()
    for ((id, text) in views) {
      val node = AccessibilityNodeInfo.obtain()
      // Nodes carry the full name, package:id/name, as on a device, while callers give the bare
      // id.
      node.viewIdResourceName = "$packageName:id/$id"
      node.text = text
      shadowOf(root).addChild(node)
    }
    // The root must be set before the event, because the service reads the window through
    // rootInActiveWindow.
    shadowOf(service).setRootInActiveWindow(root)
    val event = AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
    event.packageName = packageName
    service.onAccessibilityEvent(event)
  }

  /** A browser shows [url] in its address bar. */
  fun browse(service: UrlExtractorService, browser: String, url: String) {
    val barId = ConfigRepository.config.browsers?.find { it.packageName == browser }?.addressBarId
    // A browser with no address-bar id in the config gets an empty window.
    if (barId == null) windowOf(service, browser) else windowOf(service, browser, barId to url)
  }

  /** The last analytics event named [event] (and carrying [message]) that the API stand-in received, waiting up to 5 s. */
  fun received(event: String, message: String? = null): JsonObject {
    // 100 tries 50 ms apart is about 5 s. Events come from background work, so a missing one is
    // tried again rather than failed at once.
    repeat(100) {
      // lastOrNull takes the newest match when the same event was sent more than once.
      LocalApiServer.events.map { JsonParser.parseString(it).asJsonObject }.lastOrNull {
        it["event"].asString == event && (message == null || it["eventData"].asJsonObject["message"]?.asString == message)
      }?.let { return it }
      Thread.sleep(50)
    }
    throw AssertionError("the API stand-in received no $event $message event")
  }
}

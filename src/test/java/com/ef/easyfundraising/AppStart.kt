package com.ef.easyfundraising

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer
import com.ef.easyfundraising.stubs.LocalApiServer
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.messaging.RemoteMessage
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start: the app as its users start it, with Robolectric as the device. Reads host events, one
 * per line, from standard input and prints what the app did after each. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowNodeSearch::class])
class AppStart {
  private val app: Application = RuntimeEnvironment.getApplication()
  private val notificationsSeen = mutableSetOf<Notification>()
  private var eventsSeen = 0

  @Test
  fun start() {
    AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
    println("API stand-in at ${LocalApiServer.start()}")
    var controller = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    val service = Host.connectService()
    val reactContext = ReactApplicationContext(app).apply { onHostResume(controller.get()) }
    val module = EasyfundraisingBridgePackage().createNativeModules(reactContext).first()
    report()
    generateSequence(::readLine).map { it.trim().split(" ") }.filter { it[0].isNotEmpty() }.forEach { words ->
      println("> ${words.joinToString(" ")}")
      when (words[0]) {
        "url" -> Host.browse(service, words[1], words.getOrElse(2) { "" })
        "tap" -> overlay()?.findViewById<View>(app.resources.getIdentifier(words[1], "id", app.packageName))?.performClick()
          ?: println("no view ${words[1]} on screen")
        "push" -> Robolectric.setupService(PushNotificationHandler::class.java).onMessageReceived(
          RemoteMessage.Builder("app").setData(words.drop(1).associate { it.substringBefore("=") to it.substringAfter("=") }).build())
        "open" -> notifications().lastOrNull()?.let {
          controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(it.contentIntent).savedIntent).setup()
          reactContext.onHostResume(controller.get())
          println("MainActivity launched with ${controller.get().intent.extras?.keySet()?.toList()}")
        }
        "answer" -> shadowOf(controller.get()).lastRequestedPermission?.let { request ->
          val granted = words[1] == "yes"
          val permissions = request.requestedPermissions
          if (granted) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
          val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
          controller.get().onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
          controller.pause().resume()
        } ?: println("no permission was requested")
        "referrer" -> PlayStore.install(words.drop(1).joinToString(" "))
        "wait" -> Host.settle(words[1].toLong() * 1000)
        "js" -> module.javaClass.methods.first { it.name == words[1] }.let { method ->
          var next = 2
          method.invoke(module, *method.parameterTypes.mapIndexed { i, type ->
            when (type) {
              Callback::class.java -> Callback { args -> println("${words[1]} callback $i: ${args.toList()}") }
              java.lang.Double::class.java -> words[next++].toDouble()
              else -> words[next++]
            }
          }.toTypedArray())
        }
        else -> println("unknown event")
      }
      Host.settle()
      report()
    }
  }

  /** The notifications on show, in the order they were posted: Robolectric's list has no order. */
  private fun notifications() =
    shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.sortedBy { it.`when` }

  private fun overlay() = Host.overlays().lastOrNull() as ViewGroup?

  private fun report() {
    overlay()?.let { root ->
      if (root.visibility != View.VISIBLE) println("overlay: hidden")
      else println("overlay: shown " + texts(root).joinToString(" | "))
    }
    generateSequence { shadowOf(app).nextStartedActivity }.forEach {
      println("activity started: ${it.action ?: it.component?.className} ${it.dataString ?: ""} ${it.`package` ?: ""}")
    }
    notifications().filter { notificationsSeen.add(it) }.forEach {
      println("notification on ${it.channelId}: ${it.extras.getString("android.title")} - ${it.extras.getCharSequence("android.text")}")
    }
    LocalApiServer.events.drop(eventsSeen).forEach { println("analytics received: ${Regex("\"event\":\"([^\"]*)\"").find(it)?.groupValues?.get(1)}") }
    eventsSeen = LocalApiServer.events.size
  }

  private fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
  }

  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      JUnitCore.main(AppStart::class.java.name)
    }
  }
}

/*
 * Holds a push notification's fields and moves them to and from a Bundle under the same string
 * keys, so toBundle followed by fromBundle gives back the same field values. toUri builds an efr
 * deep link that carries only action and url as query parameters.
 */
package com.ef.easyfundraising

import android.net.Uri
import android.os.Bundle

class Notification(
  var messageId: String?,
  var deliveryId: String?,
  var title: String?,
  var message: String?,
  var channel: String?,
  var action: String?,
  var url: String?,
  var iterableData: String?
) {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): Notification {
      return Notification(
        bundle.getString("messageId"),
        bundle.getString("deliveryId"),
        bundle.getString("title"),
        bundle.getString("message"),
        bundle.getString("channel"),
        bundle.getString("action"),
        bundle.getString("url"),
        bundle.getString("iterableData"),
      )
    }
  }

  fun toBundle(): Bundle {
    val bundle = Bundle()
    bundle.putString("messageId", messageId)
    bundle.putString("deliveryId", deliveryId)
    bundle.putString("title", title)
    bundle.putString("message", message)
    bundle.putString("channel", channel)
    bundle.putString("action", action)
    bundle.putString("url", url)
    bundle.putString("iterableData", iterableData)
    return bundle
  }

  /**
   * The ids, title, message, channel and iterableData are left out of the link.
   */
  fun toUri(): Uri {
    return Uri.Builder()
      .scheme("efr")
      .authority("com.ef.easyfundraising.PushNotificationOnPressHandler")
      .appendPath("notification")
      .appendQueryParameter("action", action)
      .appendQueryParameter("url", url)
      .build()
  }
}

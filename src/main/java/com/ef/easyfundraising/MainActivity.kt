/*
 * Starts the React Native screen and, before React starts, turns the launch intent's extras into
 * launch props and records any tapped notification's fields in shared preferences. The activity
 * creates an EasyActivityDelegate, whose onCreate reads the intent and then hands control to the
 * default delegate. getLaunchOptions then returns the props saved during that step. When no
 * notification bundle is present, the stored fields are overwritten with empty strings, so values
 * from an earlier launch do not carry over.
 */
package com.ef.easyfundraising

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

  class EasyActivityDelegate(
    activity: ReactActivity, mainComponentName: String,
    fabricEnabled: Boolean
  ) : DefaultReactActivityDelegate(activity, mainComponentName, fabricEnabled) {

    private var mInitialProps: Bundle? = null
    private var mActivity: Activity = activity

    override fun onCreate(savedInstanceState: Bundle?) {
      val intentExtras = mActivity.intent.extras
      // The extras are copied into a new bundle; with no extras, launchOptions is an empty bundle
      // rather than null.
      val launchOptions = if (intentExtras != null) Bundle(intentExtras) else Bundle()
      val initialProps = Bundle()
      initialProps.putBundle("launchOptions", launchOptions)
      mInitialProps = initialProps

      val launchNotification = intentExtras?.containsKey(NOTIFICATION) ?: false

      if (launchNotification) {
        // Throws if the key is present but does not hold a bundle.
        val notificationBundle = intentExtras.getBundle(NOTIFICATION)!!
        val notification = Notification.fromBundle(notificationBundle)
        updateSharedPreferences(
          notification.messageId,
          notification.deliveryId,
          notification.action,
          notification.url,
          notification.iterableData
        )
      } else {
        clearSharedPreferences()
      }
      // The props are stored before this call because the default delegate reads getLaunchOptions
      // while it loads the React app here.
      super.onCreate(savedInstanceState)
    }

    override fun getLaunchOptions(): Bundle? {
      return mInitialProps
    }

    private fun updateSharedPreferences(messageId: String?, deliveryId: String?, action: String?, url: String?, iterableData: String?) {
      val appContext = mActivity.applicationContext
      val preferences = appContext.getSharedPreferences(appContext.getString(R.string.preferences), Context.MODE_PRIVATE)
      val preferencesEditor = preferences.edit()
      preferencesEditor.putString(appContext.getString(R.string.launchAction), action)
      preferencesEditor.putString(appContext.getString(R.string.launchUrl), url)
      preferencesEditor.putString(appContext.getString(R.string.messageId), messageId)
      preferencesEditor.putString(appContext.getString(R.string.deliveryId), deliveryId)
      preferencesEditor.putString(appContext.getString(R.string.iterableData), iterableData)
      // commit writes synchronously, so the values are stored before onCreate continues to start
      // React.
      preferencesEditor.commit()
    }

    private fun clearSharedPreferences() {
      // Empty strings, not nulls, mark a launch without a notification.
      updateSharedPreferences("", "", "", "", "")
    }
  }

  companion object {
    const val TAG = "EFR"
    const val NOTIFICATION = "com.ef.easyfundraising.notification"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Passes null instead of savedInstanceState, so no saved view state is restored on recreation.
    super.onCreate(null)
  }

  override fun getMainComponentName(): String = "easyfundraising"

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return EasyActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
  }
}

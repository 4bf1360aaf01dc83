/*
 * Holds one user id, read back as flows and written with a fire-and-forget call. The companion's
 * bridge entry point builds its own manager, store and analytics objects from the Application,
 * saves the id, then reports an authentication change.
 */
package com.ef.easyfundraising.donationReminder.auth

import android.app.Application
import com.ef.easyfundraising.donationReminder.DrStore
import com.ef.easyfundraising.donationReminder.DrStoreImpl
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEventsImpl
import kotlinx.coroutines.flow.Flow

interface UserIdManager {

  fun hasUserId(): Flow<Boolean>

  fun getUserId(): Flow<Long>

  fun storeUserId(userId: Long)

  companion object {
    fun storeUserIdFromBridge(
      userId: Long,
      appContext: Application
    ) {
      // This same manager is passed to AnalyticsEventsImpl, so both objects work on one instance.
      val userIdManager: UserIdManager = UserIdManagerImpl(appContext)
      val store: DrStore = DrStoreImpl(appContext)
      val analyticsEvents: AnalyticsEvents = AnalyticsEventsImpl(
        appContext,
        userIdManager,
        store
      )
      userIdManager.storeUserId(userId)
      analyticsEvents.authenticationChange()
    }
  }
}

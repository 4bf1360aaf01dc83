/*
 * Keeps a single long user id in a Preferences DataStore named by AUTH_STORE. Reads are flows in
 * which a missing entry becomes 0, and hasUserId treats any nonzero id as present. storeUserId
 * launches its write on the given scope, so it returns before the write finishes.
 */
package com.ef.easyfundraising.donationReminder.auth

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

/**
 * A top-level delegate gives one DataStore per process for this name, shared by every
 * UserIdManagerImpl.
 */
private val Context.dataStore by preferencesDataStore(name = UserIdManagerImpl.AUTH_STORE)

class UserIdManagerImpl @JvmOverloads constructor(
  val appContext: Application,
  val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : UserIdManager {

  override fun hasUserId(): Flow<Boolean> {
    return getUserId().mapLatest { userId ->
      userId != 0L
    }
  }

  // A missing user id is reported as 0
  override fun getUserId(): Flow<Long> {
    return appContext.dataStore.data.map { preferences ->
      preferences[authUserID] ?: 0L
    }
  }

  override fun storeUserId(userId: Long) {
    coroutineScope.launch {
      appContext.dataStore.edit { storedPreferences ->
        storedPreferences[authUserID] = userId
      }
    }
  }

  companion object {
    const val AUTH_STORE = "auth"

    const val AUTH_USER_ID_KEY = "auth_user_id"
  }

  internal val authUserID = longPreferencesKey(AUTH_USER_ID_KEY)
}

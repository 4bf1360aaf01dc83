/*
 * Keeps three donation-reminder values in a Preferences DataStore named by DR_STORE: a flag for
 * the enabled-success screen, the app version, and an install id. Reads are Flows that emit the
 * current value and again on every later edit. Writes launch a coroutine on coroutineScope and
 * return at once, so a read right after a set may still emit the old value.
 */
package com.ef.easyfundraising.donationReminder

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Top-level delegate, so every DrStoreImpl in the process shares one DataStore for this file name.
 */
private val Context.dataStore by preferencesDataStore(name = DrStoreImpl.DR_STORE)

class DrStoreImpl(
    val appContext: Application,
    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : DrStore {

    private val successScreenDisplayed =
        booleanPreferencesKey(DR_ENABLED_SUCCESS_SCREEN_DISPLAYED_KEY)

    private val appVersion = stringPreferencesKey(APP_VERSION_KEY)

    private val installIdKey = stringPreferencesKey(INSTALL_ID_KEY)

    // An absent key reads as false until setSuccessScreenDisplayed has finished its edit.
    override fun hasSuccessScreenBeenDisplayed(): Flow<Boolean> =
        appContext.dataStore.data.map { preferences ->
            preferences[successScreenDisplayed] ?: false
        }

    override fun setSuccessScreenDisplayed() {
        // The caller does not wait; an exception from edit goes to coroutineScope, not back to the
        // caller.
        coroutineScope.launch {
            appContext.dataStore.edit { settings ->
                settings[successScreenDisplayed] = true
            }
        }
    }

    override fun setAppVersion(version: String) {
        coroutineScope.launch {
            appContext.dataStore.edit { settings ->
                settings[appVersion] = version
            }
        }
    }


    // Emits null until setAppVersion has stored a value.
    override fun getAppVersion(): Flow<String?> =
        appContext.dataStore.data.map { preferences ->
            preferences[appVersion]
        }

    override fun setInstallId(installId: String) {
        coroutineScope.launch {
            appContext.dataStore.edit { settings ->
                settings[installIdKey] = installId
            }
        }
    }

    // Unlike getAppVersion, an unset id yields a fixed placeholder string instead of null.
    override fun getInstallId(): Flow<String> =
        appContext.dataStore.data.map { preferences ->
            preferences[installIdKey] ?: "-- NOT SET --"
        }

    // These strings are the stored file and key names; renaming one leaves values saved under the
    // old name unread.
    companion object {
        const val DR_STORE = "dr_store"
        const val DR_ENABLED_SUCCESS_SCREEN_DISPLAYED_KEY = "dr_enabled_success_screen_displayed"
        const val APP_VERSION_KEY = "app_version_key"
        const val INSTALL_ID_KEY = "install_id_key"
    }
}

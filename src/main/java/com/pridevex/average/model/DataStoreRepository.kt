/*
 * Keeps one boolean, whether onboarding is finished, in a preferences DataStore:
 * isFinishOnboarding streams it and saveOnboardingStatus writes it.
 */
package com.pridevex.average.model

import android.util.Log

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class DataStoreRepository(private val dataStore: DataStore<Preferences>) {
    private companion object {
        val IS_FINISH_ONBOARDING = booleanPreferencesKey("is_finish_onboarding")
    }

    /**
     * Emits on each change, and a missing key reads as false, so a fresh install is not onboarded.
     */
    val isFinishOnboarding: Flow<Boolean> = dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                Log.d("TAG", "Error Reading Preference")
                // On an IOException the flow carries on with empty preferences, which map to
                // false; any other exception is rethrown to the collector.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }.map { preference ->
            preference[IS_FINISH_ONBOARDING] ?: false
        }

    suspend fun saveOnboardingStatus(isFinishOnboarding: Boolean){
        dataStore.edit { preference ->
            preference[IS_FINISH_ONBOARDING] = isFinishOnboarding
        }
    }
}

/*
 * Persists the list of grouping results as one JSON string in a private preferences file, written
 * and read back with Gson. The preferences file is opened lazily on first access.
 */
package com.zaldarex.duplicatesfinder.storage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldarex.duplicatesfinder.model.entity.GroupingResult

class DuplicatesImagesStorage(
    private val context: Context
) {

    private val gson = Gson()

    private val STORAGE_NAME_PHOTOS = "photos"
    private val KEY_GROUP_FILES = "group_files"

    private val photosPrefs: SharedPreferences by lazy {
        getSharedPreferences()
    }

    private fun getSharedPreferences(prefsName: String = STORAGE_NAME_PHOTOS): SharedPreferences =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)


    fun getGroupingResult(): List<GroupingResult> {
        val arraysPrefsData = photosPrefs.getString(KEY_GROUP_FILES, "")!!

        // The TypeToken keeps the generic element type, so elements come back as GroupingResult
        // rather than as raw maps.
        val type = object : TypeToken<List<GroupingResult>>() {}.type

        return gson.fromJson<List<GroupingResult>>(arraysPrefsData, type) ?: emptyList()
    }

    fun setGroupingResult(value: List<GroupingResult>) {
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        photosPrefs.edit().putString(KEY_GROUP_FILES, gson.toJson(value)).apply()
    }

    inline fun <reified T> Gson.fromJson(json: String): T = this.fromJson(json, object : TypeToken<T>() {}.type)
}

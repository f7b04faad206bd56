package com.priberix.hkSeverancePayment

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

// Keeps the language chosen in the options menu and applies it to a context.
// "default" stands for the system's language.
object LocaleManager {

    private const val PREFS = "locale"
    private const val LANGUAGE_KEY = "language"

    fun setLocale(context: Context): Context =
        updateResources(context, prefs(context).getString(LANGUAGE_KEY, "default")!!)

    // Only stores the choice: the caller recreates the activity, whose attachBaseContext applies it.
    fun setNewLocale(context: Context, language: String) {
        prefs(context).edit().putString(LANGUAGE_KEY, language).commit()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun updateResources(context: Context, language: String): Context {
        val locale = if (language == "default") Resources.getSystem().configuration.locales[0]
                     else Locale.forLanguageTag(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}

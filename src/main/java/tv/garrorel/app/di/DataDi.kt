package tv.garrorel.app.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import tv.garrorel.app.R
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.SystemPreferences
import tv.garrorel.app.data.local.config.AuthTokenImpl
import tv.garrorel.app.data.local.config.ConfigDataImpl
import tv.garrorel.app.data.local.config.EvergenContactResponse
import tv.garrorel.app.data.local.config.EvergentTokenImpl
import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.data.local.config.IConfigData
import tv.garrorel.app.data.local.config.IEvergenContactResponse
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.data.local.config.ILanguageData
import tv.garrorel.app.data.local.config.ILocalizedMessages
import tv.garrorel.app.data.local.config.ILocationData
import tv.garrorel.app.data.local.config.IMainMenuData
import tv.garrorel.app.data.local.config.IProfile
import tv.garrorel.app.data.local.config.LanguageDataImpl
import tv.garrorel.app.data.local.config.LocalizedMessagesImpl
import tv.garrorel.app.data.local.config.LocationDataImpl
import tv.garrorel.app.data.local.config.MainMenuDataImpl
import tv.garrorel.app.data.local.config.Profile
import tv.garrorel.app.presentation.utils.QPUtils

// Koin Module
// Just call single<>() and pass it construct function for building it.
// Use service locator method get() to retrieve other singles required by this single.


//region Modules

val sharedPreferencesModule = module {
    // One preferences file backs every SharedPreferences request, built from the application
    // context so it outlives any activity.
    single<SharedPreferences> { provideSharedPreferences(androidApplication())}
    single<ISystemPreferences> { provideSystemPreferences(get()) }
}

val localizationModule = module {
    // Gson is taken from the container, so a Gson single must be in a loaded module or resolution
    // fails here.
    single<ILocalizedMessages> { provideLocalizationData(androidApplication(), get()) }
}

/**
 * Each single is created on first get() and that same instance goes to every caller for the
 * process lifetime.
 */
val configModule = module {
//region Config
    single<IConfigData> { provideConfigData() }
    single<ILocationData> { provideLocationData() }
    single<ILanguageData> { provideLanguageData() }
//endregion
//region Tokens
    single<IAuthToken> { provideAuthToken() }
    // Token holders are shared, so a value stored by one caller is seen by all.
    single<IEvergentToken> { provideEvergentToken() }
    single<IEvergenContactResponse> { provideEvergentContact() }
//endregion
    single<IMainMenuData> { MainMenuDataImpl() }
    single<IProfile> { Profile() }
}

//endregion

//region Build
private fun provideSharedPreferences(application: Application): SharedPreferences {
    // Renaming this file leaves earlier saved values unreadable; MODE_PRIVATE limits access to
    // this app.
    return application.getSharedPreferences("PilipinasLive", Context.MODE_PRIVATE)
}

private fun provideSystemPreferences(preferences: SharedPreferences): ISystemPreferences {
    return SystemPreferences(preferences)
}

/**
 * Only the English raw file is read, and only once, because the result is kept as a single.
 */
private fun provideLocalizationData(application: Application, gson: Gson): ILocalizedMessages {
    //Create a variable which contains the reflection type of the target class to be read from JSON string
    val type = object : TypeToken<Map<String, String>>() {}.type
    //declare object which will be used return new instance of data model class
    val localizedMessages = LocalizedMessagesImpl()
    //load the data from local JSON file into provided data model class
    val json = QPUtils.readJsonFromFile(R.raw.en, application)
    // The TypeToken keeps the Map<String, String> type that erasure would drop, so Gson builds a
    // string map.
    localizedMessages.setLocalizedMessagesMap(GsonInstrumentation.fromJson(gson, json, type))
    //return the filled data model class object
    return localizedMessages
}

private fun provideConfigData(): IConfigData {
    return ConfigDataImpl()
}

private fun provideLocationData(): ILocationData {
    return LocationDataImpl()
}

private fun provideLanguageData(): ILanguageData {
    return LanguageDataImpl()
}

private fun provideAuthToken(): IAuthToken {
    return AuthTokenImpl()
}

private fun provideEvergentToken(): IEvergentToken {
    return EvergentTokenImpl()
}

private fun provideEvergentContact(): IEvergenContactResponse {
    return EvergenContactResponse()
}
//endregion

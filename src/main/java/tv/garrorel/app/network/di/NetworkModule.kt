package tv.garrorel.app.network.di

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.garrorel.app.network.EndPoint
import tv.garrorel.app.network.ServiceApi
import tv.garrorel.network.BuildConfig

/**
 * The config service's base URL. The system property "backend.url" (e.g. http://127.0.0.1:8080/)
 * points it at another server; every other URL comes from that server's config answer.
 */
fun configApiEndpoint(): String = System.getProperty("backend.url") ?: BuildConfig.CONFIG_API_ENDPOINT

// Hosts written out in full in the code (remote logger, search history); with "backend.url" set
// their requests go to that server instead.
private val fixedHosts = setOf("logger.example", "search-history.api.example")

val networkModule = module {
    single { Gson() }
    single<CoroutineDispatcher>(named("dispatcherIO")) { Dispatchers.IO }
    single {
        OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            val backend = System.getProperty("backend.url")?.toHttpUrl()
            if (backend == null || request.url.host !in fixedHosts) chain.proceed(request)
            else chain.proceed(request.newBuilder().url(request.url.newBuilder()
                .scheme(backend.scheme).host(backend.host).port(backend.port).build()).build())
        }.build()
    }
    single {
        Retrofit.Builder()
            .baseUrl(configApiEndpoint())
            .client(get())
            .addConverterFactory(GsonConverterFactory.create(get()))
            .build()
    }
    single<EndPoint> { get<Retrofit>().create(EndPoint::class.java) }
    single { ServiceApi(get()) }
}

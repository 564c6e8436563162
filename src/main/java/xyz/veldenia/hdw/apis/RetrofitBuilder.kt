/*
 * Builds the app's single APIService and keeps it. getApiService creates it on first use through
 * createRetrofitBuilder. That builder reads the base URL from preferences, adds Gson and RxJava2
 * adapters and attaches an OkHttp client with a disk cache. After creation the stored service is
 * returned for every later call, so its base URL and cache directory come from the first build.
 */
package xyz.veldenia.hdw.apis

import android.content.Context

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import xyz.veldenia.hdw.utils.PreferenceUtils

object RetrofitBuilder {


     lateinit var mAPIService : APIService

    fun getApiService(context: Context): APIService {
        // Only the first call uses its context, for the cache directory. Later contexts are
        // ignored.
        if (!::mAPIService.isInitialized) {
            mAPIService = createRetrofitBuilder(context).create(APIService::class.java)
        }
        return mAPIService
    }

    fun createRetrofitBuilder(context: Context): Retrofit {
        return Retrofit.Builder()
                .baseUrl(PreferenceUtils.getServerRootFromPref())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createHttpClient(context))
                .build()
    }

    private fun createHttpClient(context: Context): OkHttpClient {

        val httpCacheDirectory = File(context.cacheDir, "HttpCache")
        //10 MB
        val cacheSize = 10 * 1024 * 1024L
        // 10 * 1024 * 1024 = 10,485,760 bytes, kept in a HttpCache folder under the app cache
        // directory.
        val cache = Cache(httpCacheDirectory, cacheSize)

        // Writes may take up to 240 s, while connects and reads time out after 60 s each.
        return OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(240, TimeUnit.SECONDS)
                .cache(cache)
                .addInterceptor(createLoggingInterceptor())
                .build()
    }

    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        // At level NONE the interceptor logs nothing, even though it is still added to the client.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        return loggingInterceptor

    }


}

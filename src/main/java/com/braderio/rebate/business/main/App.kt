package com.braderio.rebate.business.main

import android.app.Application
import android.content.Context
import com.braderio.rebate.R
import com.braderio.rebate.net.ApiService
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.CONNECT_TIMEOUT
import com.braderio.rebate.util.READ_TIMEOUT
import com.braderio.util.Prefs
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The application: holds the app context and the one client of the backend.
 */
class App : Application() {

    /**
     * The backend service. Its base address is the setting "base_url" (see [baseUrl]); the signed-in
     * user's token travels with every call as the query value userToken.
     */
    val retrofit: ApiService by lazy {
        val client = OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val token = UserZone.getToken(this)
                    val request = chain.request()
                    if (token.isNullOrEmpty()) chain.proceed(request)
                    else chain.proceed(request.newBuilder().url(request.url().newBuilder().addQueryParameter("userToken", token).build()).build())
                }
                .build()
        Retrofit.Builder()
                .baseUrl(baseUrl(this))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
    }

    /** Text taken from the clipboard for a smart search; cleared once handled. */
    var copyTxt = ""

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        accessor = this
    }

    companion object {
        var appContext: Context? = null
        lateinit var accessor: App

        /** The backend's address: the setting "base_url", else the resource that points at this machine. */
        fun baseUrl(context: Context): String = Prefs.getString(context, "base_url", context.getString(R.string.base_url))
    }
}

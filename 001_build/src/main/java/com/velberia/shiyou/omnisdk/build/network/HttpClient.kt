package com.velberia.shiyou.omnisdk.build.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * @description Retrofit 客户端
 */
internal object HttpClient {

    // ApiService passes whole URLs with @Url, so this base URL only satisfies Retrofit.
    private const val baseUrl = "http://localhost/"

    // One OkHttp client, so every service shares its connection pool and the retry interceptor.
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(RetryInterceptor())
            .build()
    }

    fun <T> buildClient(service: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }
}

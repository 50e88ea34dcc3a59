package com.velberia.shiyou.omnisdk.build.network

import com.velberia.shiyou.omnisdk.build.entity.Plan
import com.velberia.shiyou.omnisdk.build.entity.PlanChannel
import com.velberia.shiyou.omnisdk.build.entity.ResponseResult
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * @description APIService
 */
interface ApiService {

    /**
     * 获取发行计划列表
     */
    @GET
    fun planList(
        @Url fullUrl: String,
        @QueryMap params: Map<String, String>
    ): Call<ResponseResult<Plan>>

    /**
     * 获取发行计划渠道列表
     */
    @GET
    fun planChannelList(
        @Url fullUrl: String,
        @QueryMap params: Map<String, String>
    ): Call<ResponseResult<PlanChannel>>

    /**
     * 获取网络文件
     */
    @Streaming
    @GET
    suspend fun fetchFile(@Url fullUrl: String): Response<ResponseBody>

}

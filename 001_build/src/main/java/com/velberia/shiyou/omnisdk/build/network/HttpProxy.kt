/*
 * Calls the build console's plan list and channel list endpoints and downloads files through
 * ApiService, choosing the overseas or domestic base address for each request. Both list methods
 * pass their query map through addParam, which adds region and key and then hands the map to
 * toSign, so the key is replaced by an MD5 sign before the request goes out. The list calls block
 * on execute, while downloadFile suspends and streams the body to disk. A JVM system property,
 * when set, overrides the base address for both regions.
 */
package com.velberia.shiyou.omnisdk.build.network

import com.velberia.shiyou.omnisdk.build.common.convertRegion
import com.velberia.shiyou.omnisdk.build.common.md5
import com.velberia.shiyou.omnisdk.build.entity.Plan
import com.velberia.shiyou.omnisdk.build.entity.PlanChannel
import com.velberia.shiyou.omnisdk.build.entity.ResponseResult
import com.velberia.shiyou.omnisdk.build.utils.isExistsOrCreate
import com.velberia.shiyou.omnisdk.build.utils.writeContent
import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import java.io.File

/**
 * @description HTTP 请求代理者
 */
object HttpProxy {

    private const val tag = "HttpProxy"

    // 接口地址 Begin ------------------------------------------------------------------------

    // 控制台环境：线上 false / 测试 true
    private const val isDevConsole = false

    // 控制台海外地址
    private const val enBaseUrl = "https://omni-build.example"
    /**
     * The dev address is read only when isDevConsole is true; otherwise the production address is
     * used, unless the system property is set.
     */
    private const val enDevBaseUrl = "https://omni-build.dev.example"

    // 控制台国内地址
    private const val cnBaseUrl = "https://omni-build-cn.example"
    private const val cnDevBaseUrl = "https://omni-build-cn.dev.example"

    // 控制台地址设置：JVM 系统属性，设置后替换两个地区的地址
    private const val consoleUrlProperty = "omni.console.url"

    // 获取控制台海外地址 b
    private fun getEnUrl(): String = System.getProperty(consoleUrlProperty) ?: if (isDevConsole) enDevBaseUrl else enBaseUrl

    // 获取控制台海外地址 e

    // 获取控制台国内地址 b
    private fun getCnUrl(): String = System.getProperty(consoleUrlProperty) ?: if (isDevConsole) cnDevBaseUrl else cnBaseUrl
    // 获取控制台国内地址 e

    // 接口地址 End ------------------------------------------------------------------------

    // 数据接口 Begin ------------------------------------------------------------------------

    // 发行计划列表接口
    private fun planUrl(isOversea: Boolean) = if (isOversea) {
        // Both regions share the same path and only the base address differs, so with the property
        // set both branches build the same URL.
        getEnUrl() + "/omni/build/app/release/list"
    } else {
        getCnUrl() + "/omni/build/app/release/list"
    }

    // 发行计划渠道列表接口
    private fun planChannelUrl(isOversea: Boolean) = if (isOversea) {
        getEnUrl() + "/omni/build/app/release/config"
    } else {
        getCnUrl() + "/omni/build/app/release/config"
    }

    // 数据接口 End ------------------------------------------------------------------------


    /**
     * 获取发行计划列表
     */
    fun getPlanList(
        isOversea: Boolean,
        projectId: String,
        keySign: String
    ): ResponseResult<Plan>? {
        // 将参数添加到请求 URL 中
        val params = mapOf(
            // 产品 ID
            "app_id" to projectId
        )

        val apiService = HttpClient.buildClient(ApiService::class.java)
        val call = apiService.planList(
            fullUrl = planUrl(isOversea),
            params = addParam(params, keySign, isOversea)
        )

        // 执行请求
        val response = call.execute()

        LogUtils.d(
            tag,
            "isSuccessful: ${response.isSuccessful}, code: ${response.code()}, message: ${response.message()}"
        )
        LogUtils.d(tag, "body: ${response.body()}")

        // A failed HTTP status becomes a result with null data that carries the status message and
        // code, so callers see the failure without an exception; a successful call can still
        // return a null body, which is why the return type is nullable.
        return when (response.isSuccessful) {
            true -> response.body()
            else -> ResponseResult<Plan>(null, response.message(), response.code())
        }
    }

    /**
     * 获取发行计划渠道列表
     * @param isOversea 是否是海外
     * @param projectId 产品 ID
     * @param planId 发行计划 ID
     */
    fun getPlanChannelList(
        isOversea: Boolean,
        projectId: String,
        planId: Int,
        keySign: String
    ): ResponseResult<PlanChannel>? {
        val apiService = HttpClient.buildClient(ApiService::class.java)
        // 将参数添加到请求 URL 中
        val call = apiService.planChannelList(
            fullUrl = planChannelUrl(isOversea),
            params = addParam(
                mapOf("app_id" to projectId, "release_version_id" to planId.toString()),
                keySign,
                isOversea
            )
        )

        // 执行请求
        val response = call.execute()
        LogUtils.d(
            tag,
            "isSuccessful: ${response.isSuccessful}, code: ${response.code()}, message: ${response.message()}"
        )
        LogUtils.d(tag, "body: ${response.body()}")

        return when (response.isSuccessful) {
            // Success and failure map the same way as in getPlanList.
            true -> response.body()
            else -> ResponseResult<PlanChannel>(null, response.message(), response.code())
        }
    }

    /**
     * @param fileUrl 文件 URL
     * @param savePath 文件保存路径
     */
    suspend fun downloadFile(fileUrl: String, savePath: String): Boolean {
        return fetchFile(ApiService::class.java, fileUrl, savePath)
    }


    private suspend fun fetchFile(
        classOfT: Class<out ApiService>,
        fileUrl: String,
        fileSavePath: String
    ): Boolean {
        val apiService = HttpClient.buildClient(classOfT)
        val response = apiService.fetchFile(fullUrl = fileUrl)
        // True is returned for any successful status, even when the body is null and no file is
        // written; only a failed status gives false.
        return if (response.isSuccessful) {
            response.body()?.byteStream()?.let {
                val file = File(fileSavePath)
                // The file is made ready before writeContent consumes the stream; because
                // fetchFile is marked Streaming, the body is read from the network as it is
                // written, not held in memory first.
                file.isExistsOrCreate()
                file.writeContent(it)
            }
            true
        } else {
            val errorResponse = response.errorBody()
            // An error body can be read only once, so here it is used up just for the log.
            LogUtils.d(tag, "error: ${errorResponse?.string()}")
            false
        }
    }

    private fun addParam(
        params: Map<String, String>,
        keySign: String,
        isOversea: Boolean
    ): Map<String, String> {
        val combinedParams = mutableMapOf<String, String>().apply {
            // 先放入 地区 和 密钥 默认参数，params 中的同名参数会覆盖它们
            putAll(
                mapOf(
                    "region" to convertRegion(isOversea), "key" to keySign
                )
            )
            putAll(params)
        }
        // 将组合后的参数进行签名
        return toSign(combinedParams)
    }

    /**
     * 对请求参数进行签名
     * @return 整合所有生成的参数集合（追加 "sign"，移除 "key"）
     */
    private fun toSign(params: Map<String, String>): Map<String, String> {
        // Example: app_id=42, key=K and region=R sort into app_id=42;key=K;region=R; with a
        // trailing semicolon. Its MD5 becomes sign, and the returned map holds app_id, region and
        // sign but not key, so the key value is not sent in the query.
        return params
            .toSortedMap()
            .map { (k, v) -> "$k=$v" }
            .joinToString(";")
            .plus(";")
            .md5().run {
                val signParams = params - "key"
                // If md5 returns null, the sign is sent as an empty string rather than being
                // dropped.
                signParams + mapOf("sign" to (this ?: ""))
            }
    }
}

/*
 * Retries a request in an OkHttp interceptor until a response has a successful status or maxRetry
 * attempts have run. Every exception and every failed response is retried in the same way. On the
 * last attempt an exception is rethrown and a failed response is returned.
 */
package com.velberia.shiyou.omnisdk.build.network

import com.velberia.shiyou.omnisdk.build.utils.LogUtils
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * @description 失败重试拦截器
 */
internal class RetryInterceptor(private val maxRetry: Int = 5) : Interceptor {

    private val tag = "RetryInterceptor #"


    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var retry = 0
        // With the default of 5, attempts run with retry 0 to 4. The inner check
        // shouldRetry(retry, 4) fails at retry 4, so that attempt breaks or rethrows. With
        // maxRetry 0 the check already fails at retry 0, so one attempt always runs.
        val maxRetries = retry + maxRetry
        var response: Response? = null
        do {
            LogUtils.d(tag, "retry: $retry")
            try {
                response = checkAndProceed(chain, request)
                if (response.isSuccessful || !shouldRetry(retry, maxRetries - 1)) break
                // Only a response that will be retried is closed, which frees its connection before
                // the next proceed on the same chain. The last one is returned open, so its error
                // body can still be read.
                response.close()
            } catch (exception: SocketTimeoutException) {
                if (!shouldRetry(retry, maxRetries - 1)) throw exception
            } catch (exception: SocketException) {
                if (!shouldRetry(retry, maxRetries - 1)) throw exception
            } catch (exception: IOException) {
                if (!shouldRetry(retry, maxRetries - 1)) throw exception
            } catch (throwable: Throwable) {
                if (!shouldRetry(retry, maxRetries - 1)) throw throwable
            }
            retry++
        } while (!isSuccessful(response) && shouldRetry(retry, maxRetries))
        // The loop ends only through the break after proceed returns, because the last attempt
        // either breaks or rethrows, so response is always set here.
        return response!!
    }

    /**
     * 确定是否应该重试请求。
     */
    private fun shouldRetry(currentRetry: Int, maxRetries: Int): Boolean {
        return currentRetry < maxRetries
    }

    /**
     * 检查响应是否成功。
     */
    private fun isSuccessful(response: Response?): Boolean {
        return response != null && response.isSuccessful
    }

    /**
     * 处理请求并检查响应的成功状态。
     */
    private fun checkAndProceed(chain: Interceptor.Chain, request: Request): Response {
        return chain.proceed(request)
    }
}

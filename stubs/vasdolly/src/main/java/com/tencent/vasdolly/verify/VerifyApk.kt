// Stand-in for VasDolly (not served by any registry reachable here): its signature checks, handed
// on to apksig.
package com.tencent.vasdolly.verify

import com.android.apksig.ApkVerifier
import java.io.File

object VerifyApk {

    /**
     * Checked as Android 4.3 to 6.0 would, where only the JAR signature counts (SHA-256 digests
     * need 4.3).
     */
    fun verifyV1Signature(apk: File): Boolean = verify(apk, 18, 23).let { it.isVerified && it.isVerifiedUsingV1Scheme }

    fun verifyV2Signature(apk: File): Boolean = verify(apk, 24, 24).let { it.isVerified && it.isVerifiedUsingV2Scheme }

    private fun verify(apk: File, minSdk: Int, maxSdk: Int): ApkVerifier.Result {
        val result = ApkVerifier.Builder(apk)
            .setMinCheckedPlatformVersion(minSdk)
            .setMaxCheckedPlatformVersion(maxSdk)
            .build()
            .verify()
        (result.errors + result.v1SchemeSigners.flatMap { it.errors } + result.v2SchemeSigners.flatMap { it.errors })
            .forEach { println("[VerifyApk]: $it") }
        return result
    }

}

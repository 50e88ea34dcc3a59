// Stand-in for VasDolly (not served by any registry reachable here): its signature checks, handed
// on to apksig.
package com.tencent.vasdolly.verify

import com.android.apksig.ApkVerifier
import java.io.File

object VerifyApk {

    /**
     * Checked as Android 6.0 and below would, where only the JAR signature counts.
     */
    fun verifyV1Signature(apk: File): Boolean = verify(apk, 1, 23).let { it.isVerified && it.isVerifiedUsingV1Scheme }

    fun verifyV2Signature(apk: File): Boolean = verify(apk, 24, 27).let { it.isVerified && it.isVerifiedUsingV2Scheme }

    private fun verify(apk: File, minSdk: Int, maxSdk: Int): ApkVerifier.Result {
        val result = ApkVerifier.Builder(apk)
            .setMinCheckedPlatformVersion(minSdk)
            .setMaxCheckedPlatformVersion(maxSdk)
            .build()
            .verify()
        result.errors.forEach { println("[VerifyApk]: $it") }
        return result
    }

}

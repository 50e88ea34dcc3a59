/*
 * Helpers for the wizard: a list difference, mapping localized region labels to region codes, an
 * IDE version check, and persisting the chosen plan in the project root. savePlanContent turns a
 * SaveModel into JSON, encodes it with toSecretContent and writes it; getPlanContent reads the
 * same file, decodes it with toPlainContent and parses it with Gson. Both therefore depend on the
 * same file name and the matching encode/decode pair. getPlanId and getPlanChannels each reread
 * and decode the whole file on every call.
 */
package com.velberia.shiyou.omnisdk.ide

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.project.Project
import com.velberia.shiyou.omnisdk.build.common.domestic
import com.velberia.shiyou.omnisdk.build.common.oversea
import com.velberia.shiyou.omnisdk.build.common.planChannelsFileName
import com.velberia.shiyou.omnisdk.build.entity.SaveModel
import com.velberia.shiyou.omnisdk.build.utils.isExistsOrCreate
import com.velberia.shiyou.omnisdk.build.utils.readContent
import com.velberia.shiyou.omnisdk.build.utils.toPlainContent
import com.velberia.shiyou.omnisdk.build.utils.toSecretContent
import com.velberia.shiyou.omnisdk.build.utils.toJson
import com.velberia.shiyou.omnisdk.build.utils.writeContent
import java.io.File

/**
 * Returns the elements of old that do not occur in new, compared with equals. Example: new [1,2],
 * old [2,3] gives a1 = [2] after retainAll, and b1 = [3] after removeAll. Neither input list is
 * modified, because both are copied first.
 */
fun <T> compare(new: List<T>, old: List<T>): ArrayList<T> {
    //查询A与B相同的数据
    val a1 = ArrayList(new)
    val b1 = ArrayList(old)
    a1.retainAll(b1)
    //去除A与B相同的数据
    b1.removeAll(a1)
    return b1
}

@Suppress("SpellCheckingInspection")
fun convertRegion(chinese: String): String {
    // Any label other than the two localized ones, such as text from another locale, maps to "".
    return when (chinese) {
        AllString.Wizard.china -> {
            domestic
        }
        AllString.Wizard.global -> {
            oversea
        }
        else -> {
            ""
        }
    }
}

@Suppress("SpellCheckingInspection")
fun isOversea(region: String): Boolean {
    return convertRegion(region) == oversea
}

fun savePlanContent(project: Project, model: SaveModel) {
    val path = File(project.basePath + "/" + planChannelsFileName)
    path.isExistsOrCreate()
    val json = model.toJson()
    val content = json.toSecretContent()
    path.writeContent(content)
}

fun getPlanContent(project: Project): SaveModel {
    val file = File(project.basePath + "/" + planChannelsFileName)
    val content = file.readContent()
    val json = content.toPlainContent()
    return Gson().fromJson(json, object : TypeToken<SaveModel>() {}.type)
}

fun getPlanId(project: Project): String {
    // Each call rereads and decodes the file, so reading several fields means repeated disk reads.
    val content = getPlanContent(project)
    return content.planId
}

fun getPlanChannels(project: Project): String {
    val content = getPlanContent(project)
    return content.planChannels
}

/**
 * Example: apiVersion "AI-222.4459.24" loses "AI-", splits to "222", and 222 >= 222 returns true.
 * Only the first dotted segment is checked, and a non-numeric segment makes toInt throw
 * NumberFormatException.
 */
fun isIdeaVersion222_3345(): Boolean {
    val versionStr = ApplicationInfo.getInstance().apiVersion
    val versionCode = versionStr.replace("AI-", "").split(".")[0]
    return versionCode.toInt() >= 222
}

/*
 * Holds compile-time string constants naming the distribution channels the build logic can target;
 * each constant's value is exactly its own name. Other build code compares channel strings against
 * these, as isSupportV4Channel does, so any value changed here must also match the channel names
 * used in config and resource folders.
 */
package com.velberia.shiyou.omnisdk.build.common

object ChannelName {
    const val oppo_cn = "oppo_cn"
    const val vivo_cn = "vivo_cn"
    const val huawei = "huawei"
    const val jinshan_prom4 = "jinshan_prom4"
    const val douyincloud = "douyincloud"
    const val leidian = "leidian"
    const val kuaishou = "kuaishou"
    const val kuaishou2 = "kuaishou2"
    const val bytedance = "bytedance"
    const val lenovo = "lenovo"
    const val cn3dm = "cn3dm"
    const val pphd = "pphd"
    const val uc = "uc"
    const val sunit = "sunit"
    const val xsolla = "xsolla"
    const val kuaikan = "kuaikan"
    const val yingyongbaoysdk = "yingyongbaoysdk"
    const val wxsph = "wxsph"
    const val juefeng = "juefeng"
    const val meituo = "meituo"
    const val qihoo = "qihoo"
    const val douyinzb = "douyinzb"
    const val baidu = "baidu"
    const val baidu2 = "baidu2"
    const val duoku = "duoku"
    const val coolpad = "coolpad"
    const val bili = "bili"
    const val yofun = "yofun"
    const val yuewen = "yuewen"
    const val huya = "huya"
    const val htc = "htc"
    const val miaole = "miaole"
    const val huizhi = "huizhi"
    const val xmxia = "xmxia"
    const val nalan = "nalan"
    /**
     * Kotlin identifiers cannot begin with a digit, so this one carries a leading m while its
     * value is still the plain channel string.
     */
    const val m4399 = "m4399"
    const val website = "website"
    const val juefeng_en = "juefeng_en"

}

/*
 * Resolves the plugin's menu and wizard display strings from the "messages.OmniSdkBundle" resource
 * bundle, trimming each value. The nested objects give each group a key prefix and resolve every
 * property once, when that object is first touched, so a key missing from the bundle throws
 * MissingResourceException at that first access. The Wizard region labels are also compared
 * verbatim by convertRegion, so the translated text itself decides which region code is chosen.
 */
package com.velberia.shiyou.omnisdk.ide

import java.util.ResourceBundle

//消息KEY信息
internal object AllString {
    /**
     * getString throws MissingResourceException when the key is absent, and trim strips
     * surrounding whitespace so exact string comparisons elsewhere are not broken by padding in
     * the bundle.
     */
    private fun load(key: String): String {
        return ResourceBundle.getBundle("messages.OmniSdkBundle").getString(key).trim()
    }

    object Action {
        /**
         * Properties initialize in declaration order, so this prefix must stay above its users; if
         * it were moved below them, the template would read a null and produce keys like
         * "null.account".
         */
        private val textKey = "action.text"

        //工具菜单
        val account: String = load("${textKey}.account")

        /**
         * Bundle keys are case-sensitive, so the capitalized segment here must match the bundle
         * entry exactly.
         */
        val integrationGuide: String = load("${textKey}.IntegrationGuide")

        val unityGuide: String = load("${textKey}.UnityGuide")

        val buildGuide: String = load("${textKey}.buildGuide")

        val omniSDKGuide: String = load("${textKey}.omniSDKGuide")

        val api: String = load("${textKey}.api")

        val faq: String = load("${textKey}.faq")

        val version: String = load("${textKey}.version")

        val pluginGuide: String = load("${textKey}.pluginGuide")

        //打包菜单
        val code: String = load("${textKey}.code")

        val cps: String = load("${textKey}.cps")
    }

    object Wizard {

        val dialogAccountTitle: String = load("dialog.text.accountTitle")

        private val textKey = "wizard.text"

        val defaultComboText = load("${textKey}.defaultComboText")

        /**
         * These two values are matched with == in convertRegion, so whatever the bundle holds
         * becomes the label that maps to each region code.
         */
        val global = load("${textKey}.global")
        val china = load("${textKey}.china")

        //上方提示
        val distributionText = load("${textKey}.distributionText")

        /**
         * Example: guideTitle resolves the key "wizard.step.guide.title"; like textKey, this must
         * be declared before the properties that use it.
         */
        private val stepKey = "wizard.step"
        //配置信息
        val guideTitle = load("${stepKey}.guide.title")
        val guideFinishTips = load("${stepKey}.guide.finishTips")

        //后台配置验证
        val validateEmptyText = load("${stepKey}.validate.emptyText")
        //方案空数据
        val validatePlansEmptyText = load("${stepKey}.validate.plansEmptyText")

        //后台配置
        val accountTitle = load("${stepKey}.account.title")
        val gameAppId = load("${stepKey}.account.gameAppId")
        val gameAppKey = load("${stepKey}.account.gameAppKey")

        //选择方案
        val plansTitle = load("${stepKey}.plans.title")
        val plansTips = load("${stepKey}.plans.tips")

        //选择分发平台
        val planChannelsTitle = load("${stepKey}.planChannels.title")
        val planChannelsSubs = load("${stepKey}.planChannels.subs")

        //集成配置
        val integrationTitle = load("${stepKey}.integration.title")
        val integrationMethodText = load("${stepKey}.integration.methodText")
        val integrationMethodTipsText = load("${stepKey}.integration.methodTipsText")
        val integrationAppLevel = load("${stepKey}.integration.appLevel")
        val integrationLibsLevel = load("${stepKey}.integration.libsLevel")
        val integrationTip1 = load("${stepKey}.integration.tip1")
        val integrationTip2 = load("${stepKey}.integration.tip2")

        /**
         * This is a separate key from cpsSubTitle: "wizard.step.cpsTitle" versus
         * "wizard.step.cps.title".
         */
        val cpsTitle = load("${stepKey}.cpsTitle")
        //分发包
        val cpsSubTitle = load("${stepKey}.cps.title")
        val cpsBaseApk = load("${stepKey}.cps.baseApk")
        val cpsCpsFile = load("${stepKey}.cps.cpsFile")
        val cpsOutputPath = load("${stepKey}.cps.outputPath")
    }

}

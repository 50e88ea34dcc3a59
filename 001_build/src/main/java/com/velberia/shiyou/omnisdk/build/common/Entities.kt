/*
 * Shared constants for the build scripts: the file names the tooling reads or writes, resource
 * path templates keyed by channel or plugin, region labels, and the list of manifest and config
 * key names.
 */
package com.velberia.shiyou.omnisdk.build.common

/**
 * OmniSDK脚本构建版本
 */
const val buildVersion = "// version=20220616"

/**
 * OmniSDK签名脚本版本
 */
const val signingVersion = "// version=20230313"

const val omniPackageName = "com.velberia.shiyou.omnisdk"

const val configFileName = "project_config.json"

const val buildFileName = "omnisdk_build.json"

/**
 * These three names match the last segment of the resource templates below, so a copied resource
 * keeps its file name.
 */
const val omniFileName = "kssyOmni.gradle"
const val omniRootFileName = "kssyOmniRoot.gradle"
const val omniPluginFileName = "kssyOmniPlugin.gradle"

const val shiyouDir = "shiyou"

const val applicationFileName = "OmniApplication.java"
const val supportV4IgnoreJar = "android-support-v4-ignore.jar"

const val supportV4IgnoreJarPath = "default/main/libs"

const val omniBuildConfig = "kssyOmniBuildConfig.json"

//资源文件路径
const val resourcesOmniPath = "/channel/%s/kssyOmni.gradle"
const val resourcesOmniRootPath = "/channel/%s/kssyOmniRoot.gradle"
const val resourcesOmniApplicationPath = "/channel/%s/OmniApplication.java"

//资源文件路径
const val resourcesPluginOmniPath = "/plugin/%s/kssyOmni.gradle"
const val resourcesPluginOmniRootPath = "/plugin/%s/kssyOmniRoot.gradle"

const val planChannelsFileName = "kssyOmniSDK"

/**
 * convertRegion returns one of these two labels, oversea when its flag is true.
 */
const val domestic = "domestic"
const val oversea = "oversea"

/**
 * Built by joining two lists, so order is kept: the seven plain names first, then the p_ and
 * channel_ keys; the result is a read-only List.
 */
val keyManifestNames = listOf(
    "appId", "flurryApiKey",
    "applovinKey", "facebookAppId",
    "facebookAppName", "googleAdmobAppid",
    "oppoAppKey")+listOf("p_flurry_key", //flurry参数
    "p_applovin_key",    //applovin参数
    "p_admob_id",    //admob参数
    "p_facebook_id",    //facebook参数
    "p_facebook_app_name",    //facebook参数
    "p_facebook_client_token",    //facebook参数
    "p_jinshan_env",    //jinshan参数
    "p_reyun_appkey",    //reyun参数
    "p_reyun_channelId",    //reyun参数
    "p_reyun_paymentLimit",    //reyun参数
    "p_reyun_paySuccessReport",    //reyun参数
    "p_applog_scheme",    //applog参数
    "p_applog_app_id",    //applog参数
    "p_applog_channel",    //applog参数
    "p_gdt_action_set_id",    //gdt参数
    "p_gdt_secret_key",    //gdt参数
    "p_gism_app_id",    //gism参数
    "p_gism_app_name",    //gism参数
    "p_hio_app_id",    //hio参数
    "p_hio_token",    //hio参数
    "p_kwaimonitor_app_id",    //kwaimonitor参数
    "p_kwaimonitor_app_name",    //kwaimonitor参数
    "channel_app_id",
    "channel_app_key",
    "channel_orientation",
    "channel_qihoo_private_key",
    "channel_iap_cp_id",
    "game_activity",
    "game_name_abbr",
    "channel_login_client_id",
    "channel_qq_app_id",
    "channel_wx_app_id",
    "channel_wx_app_secret",
    "channel_aggregation_sdk_channel_id",
    "channel_aggregation_sdk_child_channel_id",
    "channel_server_id")

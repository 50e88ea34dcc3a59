package com.velberia.shiyou.omnisdk.api;

import android.app.Application;

/**
 * 默认 Application：渠道没有自己的 OmniApplication 时使用。
 */
public class OmniApplication extends Application {
}

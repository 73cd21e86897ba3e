/*
 * Maps JS API names to handler classes that ArenaWebView instantiates by reflection and registers
 * under those names.
 */
package com.bm001.jfe.controller.bridges;

import java.util.HashMap;

/**
 * 配置所有jsbridge接口
 */
public class ConfigAllBridge {

    private HashMap<String, Class<?>> jsApiMapping = new HashMap<String, Class<?>>() {{
    }};

    public HashMap getJsApiMapping() {
        return jsApiMapping;
    }
}

package com.cyririo.template.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads the top-level fields of a server answer. A missing key gives null.
 */
public class CommonJsonUtil {

    public static String getErron(String json) {
        return JSONObject.parseObject(json).getString("erron");
    }

    public static String getMsg(String json) {
        return JSONObject.parseObject(json).getString("msg");
    }

    public static String getToken(String json) {
        return JSONObject.parseObject(json).getString("token");
    }
}

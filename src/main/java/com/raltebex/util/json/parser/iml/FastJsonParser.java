/*
 * Converts between org.json objects and Java objects by passing text through fastjson.
 */
package com.raltebex.util.json.parser.iml;

import com.alibaba.fastjson.JSON;
import com.raltebex.util.json.parser.IJsonParser;

import org.json.JSONObject;

/**
 * FastJson解析器实现
 */
public class FastJsonParser implements IJsonParser {

    @Override
    public <T> T jsonToObject(JSONObject json, Class<T> t) throws Exception {
        // Null input returns null rather than failing.
        if (null == json) return null;
        return JSON.parseObject(json.toString(), t);
    }

    @Override
    public JSONObject ObjectToJson(Object obj) throws Exception {
        // Throws if fastjson's output is not a JSON object.
        JSONObject json = new JSONObject(JSON.toJSONString(obj));
        return json;
    }
}

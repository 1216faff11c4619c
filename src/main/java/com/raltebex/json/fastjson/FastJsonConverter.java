/*
 * Converts between org.json objects and typed Java objects with fastjson, going through JSON text.
 */
package com.raltebex.json.fastjson;

import com.alibaba.fastjson.JSON;
import com.raltebex.json.JsonConstants;
import com.raltebex.json.JsonConverter;

import org.json.JSONObject;

public class FastJsonConverter implements JsonConverter {

    @Override
    public <T> T parse(JSONObject json, Class<T> type) throws Exception {
        // Null input yields null; otherwise the object is printed to text and parsed into the
        // target type.
        return (json == null) ? null : JSON.parseObject(json.toString(), type);
    }

    @Override
    public String toJson(Object data) throws Exception {
        return com.alibaba.fastjson.JSONObject.toJSONString(data, JsonConstants.PRETTY_FORMAT);
    }
}

/*
 * Turns JSON into objects and back with the fastjson-backed converter, building a new provider on
 * every call. parseRoot reads the response envelope, and parseData then decodes that envelope's
 * result string into the wanted class.
 */
package com.raltebex.client.api.callback;

import android.text.TextUtils;

import com.raltebex.client.api.result.RootResult;
import com.raltebex.json.JsonConverter;
import com.raltebex.json.JsonConverterProvider;
import com.raltebex.json.fastjson.FastJsonConverterProvider;

import org.json.JSONObject;

public class ResultParser {

    static RootResult<?> parseRoot(JSONObject json) throws Exception {
        final JsonConverterProvider parserFactory = new FastJsonConverterProvider();
        final JsonConverter jsonParser = parserFactory.getConverter();
        return jsonParser.parse(json, RootResult.class);
    }

    public static <T> T parse(String content, Class<T> clazz) throws Exception {
        final JsonConverterProvider parserFactory = new FastJsonConverterProvider();
        final JsonConverter jsonParser = parserFactory.getConverter();
        T parsed = null;
        // Null or empty content gives null, not an error. Any other text must be a JSON object, so
        // an array such as "[1]" makes the JSONObject constructor throw.
        if (TextUtils.isEmpty(content)) {
            parsed = null;
        } else {
            JSONObject json = new JSONObject(content);
            parsed = jsonParser.parse(json, clazz);
        }
        return parsed;
    }

    public static <T> String toJson(T bean) throws Exception {
        final JsonConverterProvider parserFactory = new FastJsonConverterProvider();
        final JsonConverter jsonParser = parserFactory.getConverter();
        return bean == null ? null : jsonParser.toJson(bean);
    }

    /**
     * Decodes the envelope's result field, which holds JSON as a string; an empty result gives
     * null.
     */
    public static <T> T parseData(RootResult<?> root, Class<T> clazz) throws Exception {
        return parse(root.mResult, clazz);
    }
}

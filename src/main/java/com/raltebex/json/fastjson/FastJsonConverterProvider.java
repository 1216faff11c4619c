/*
 * Returns a new fastjson-backed converter on every call; no instance is cached or shared.
 */
package com.raltebex.json.fastjson;

import com.raltebex.json.JsonConverter;
import com.raltebex.json.JsonConverterProvider;

public class FastJsonConverterProvider implements JsonConverterProvider {

    @Override
    public JsonConverter getConverter() {
        return new FastJsonConverter();
    }
}

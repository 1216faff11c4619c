package com.raltebex.util.json.parser;

import org.json.JSONObject;

/**
 * Json解析接口，理论上支持任意Json解析器，只需要实现此接口
 */
public interface IJsonParser {

    /**
     * 对象转换成JSON对象接口
     */
    JSONObject ObjectToJson(Object obj) throws Exception;

    /**
     * JSON转换成对象接口
     */
    <T> T jsonToObject(JSONObject js, Class<T> cls) throws Exception;
}

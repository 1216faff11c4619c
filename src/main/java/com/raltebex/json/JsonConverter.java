package com.raltebex.json;

import org.json.JSONObject;

/**
 * Convert Json.
 * 
 */
public interface JsonConverter {

    /**
     * Parse a json object.
     */
    public <T> T parse(JSONObject json, Class<T> type) throws Exception;
    
    /**
     * Convert a object to json string.
     */
    public String toJson(Object data) throws Exception;
}

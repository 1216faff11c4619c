package com.raltebex.json;

/**
 * The provider which provides Json converter.
 * 
 */
public interface JsonConverterProvider {
    
    /**
     * Get a Json converter.
     */
    public JsonConverter getConverter();
}

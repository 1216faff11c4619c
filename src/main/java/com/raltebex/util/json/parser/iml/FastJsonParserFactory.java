/*
 * Supplies FastJsonParser instances through the generic parser factory interface.
 */
package com.raltebex.util.json.parser.iml;

import com.raltebex.util.json.parser.IJsonParser;
import com.raltebex.util.json.parser.IJsonParserFactory;

/**
 * FastJson解析器工厂，创建{@link FastJsonParser}
 */
public class FastJsonParserFactory implements IJsonParserFactory{

    @Override
    public IJsonParser create() {
        // Each call builds a fresh instance; none is cached.
        return new FastJsonParser();
    }
}

package com.raltebex.util.json.parser;

/**
 * 通过实现此接口创建自己的Json解析器工厂
 */
public interface IJsonParserFactory {

    /**
     * 创建Json解析器
     */
    IJsonParser create();
}

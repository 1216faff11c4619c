/*
 * Constants for JSON parsing code: a log tag and a debug flag.
 */
package com.raltebex.util.json.parser;

/**
 * Json解析器的环境变量统一管理
 */
public interface JsonParserEnv {

    String TAG = "JSON";

    boolean DEBUG = false;
}

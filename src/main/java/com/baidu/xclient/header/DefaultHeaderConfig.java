/*
 * Default settings: an empty token, which makes HeaderManager return null, and a 30-minute
 * interval.
 */
package com.baidu.xclient.header;

/**
 * header生成所需数据的默认值
 */
public final class DefaultHeaderConfig implements HeaderConfig {

    @Override
    public final String getTokenValue() {
        return "";
    }

    @Override
    public final long getIntervalMillis() {
        return 1800000;
    }
}

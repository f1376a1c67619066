package com.baidu.xclient.header;

/**
 * 确定header获取策略的数据接口
 */
public interface HeaderConfig {
    /**
     * 获取token值
     * @return token值
     */
    String getTokenValue();

    /**
     * 获取生成数据的时间间隔
     * @return 时间间隔
     */
    long getIntervalMillis();
}

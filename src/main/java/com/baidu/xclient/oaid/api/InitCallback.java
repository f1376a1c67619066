package com.baidu.xclient.oaid.api;

/**
 * 初始化完成接口
 */
public interface InitCallback {

    /**
     * 初始化完成
     */
    void onCompleted();

}

/*
 * Loads the native library once per construction and exposes one native entry point. A load
 * failure is not thrown; it is kept as a one-line message for getErrorMessage.
 */
package com.baidu.xclient.gdid.jni;

import android.content.Context;

import com.baidu.xclient.gdid.util.ErrorLogger;
import com.baidu.xclient.gdid.util.ThrowableFormatter;

public class Native {

    public String errorMessage = "";

    public Native(Context context){
        try{
            // If this fails, later jnictl calls throw UnsatisfiedLinkError.
            System.loadLibrary("tiny_magic");
        }catch (Throwable e){
            // 记录加载失败的异常信息，制表符和换行替换为分号
            try {
                String es = ThrowableFormatter.format(e);
                // Tabs and newlines become ";" so the stack trace fits on one line.
                es = es.replaceAll("\t",";");
                es = es.replaceAll("\n",";");
                errorMessage = es;
            } catch (Throwable e1) {
                ErrorLogger.log(e1);
            }
        }
    }

    public native Object jnictl(int cmd, Object arg, Object arg1, Object arg2);

    public String getErrorMessage(){
        return errorMessage;
    }

}

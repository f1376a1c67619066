/*
 * Renders a throwable's full stack trace, causes included, as a string by printing it into a
 * StringWriter.
 */
package com.baidu.xclient.gdid.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableFormatter {

    /**
     * 异常的堆栈文本
     */
    public static String format(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}

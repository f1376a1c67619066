package com.baidu.sec.privacy.api;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;

/**
 * Gated access to files, classes, commands and device lists, as PrivacyInfoProvider gives it.
 */
public interface PrivacyInfoApi {

    File createFileIfAllowed(String filePath);

    @SuppressWarnings("rawtypes")
    Class loadClassIfAllowed(ClassLoader classLoader, String name) throws ClassNotFoundException;

    Process execCommand(String command, String[] envp, File dir) throws IOException;

    boolean isPrivacyAllowed();

    JSONArray getAppList();
}

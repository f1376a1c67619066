/*
 * Returns the live wallpaper's info or the current wallpaper image, each behind its own feature
 * switch: 35 for the info, 36 for the drawable. A switch that is off, or any Throwable, gives null
 * after logging. The constructor stores the context statically for the WallpaperManager lookup, so
 * getInstance comes first.
 */
package com.baidu.sec.privacy.impl;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.sec.privacy.util.AppStateUtil;
import com.baidu.sec.privacy.util.FeatureConfigUtil;

public class WallpaperInfoProvider {

    public static volatile WallpaperInfoProvider instance = null;

    public static Context appContext;
    
    public WallpaperInfoProvider(Context context) {
        appContext = context;
    }

    public static WallpaperInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (WallpaperInfoProvider.class) {
                if (instance == null) {
                    instance = new WallpaperInfoProvider(context);
                }
            }
        }
        return instance;
    }

    public WallpaperInfo getWallpaperInfo() {
        try {
            // The switch is tested before the service lookup, so the wallpaper service is never
            // touched while it is off.
            if (!FeatureConfigUtil.isFeatureEnabled(appContext, 35)) {
                return null;
            }
            WallpaperManager wallpaperManager = (WallpaperManager) appContext
                    .getSystemService(Context.WALLPAPER_SERVICE);
            // WallpaperManager.getWallpaperInfo itself gives null when a static image rather than
            // a live wallpaper is set.
            return wallpaperManager.getWallpaperInfo();
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
        }
        return null;
    }

    public Drawable getWallpaperDrawable() {
        try {
            // Switch 36 is independent of switch 35, so the image can be allowed while the info is
            // not, or the reverse.
            if (!FeatureConfigUtil.isFeatureEnabled(appContext, 36)) {
                return null;
            }
            WallpaperManager wallpaperManager = (WallpaperManager) appContext
                    .getSystemService(Context.WALLPAPER_SERVICE);

            // The drawable comes back from WallpaperManager as is; any failure, including a
            // missing permission on newer releases, is caught below and gives null.
            return wallpaperManager.getDrawable();
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return null;
        }
    }

}

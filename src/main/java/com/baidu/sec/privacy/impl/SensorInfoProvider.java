/*
 * Returns the device's sensor list for a given type, but only while feature switch 20 is on. A
 * switch that is off or any Throwable gives null after logging. The constructor stores its context
 * statically for the SensorManager lookup, so getInstance runs first.
 */
package com.baidu.sec.privacy.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.baidu.sec.privacy.util.AppStateUtil;
import com.baidu.sec.privacy.util.FeatureConfigUtil;

import java.util.List;

public class SensorInfoProvider {

    public static volatile SensorInfoProvider instance = null;

    public static Context appContext;

    public SensorInfoProvider(Context context) {
        appContext = context;
    }

    public static SensorInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (SensorInfoProvider.class) {
                if (instance == null) {
                    instance = new SensorInfoProvider(context);
                }
            }
        }
        return instance;
    }

    public List<Sensor> getSensorList(int type) {
        try {

            // The switch is checked before the service lookup, so nothing is queried while it is
            // off.
            if (!FeatureConfigUtil.isFeatureEnabled(appContext, 20)) {
                return null;
            }

            SensorManager sensorManager = (SensorManager) appContext
                    .getSystemService(Context.SENSOR_SERVICE);

            // The type argument is passed straight through to SensorManager.getSensorList.
            return sensorManager.getSensorList(type);

        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return null;
        }
    }

}

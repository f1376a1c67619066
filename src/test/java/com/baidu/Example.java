/*
 * Runs the library from start to finish under Robolectric, the way a host app would, and prints
 * each result instead of asserting it. It first sets up the fake device with permissions,
 * manufacturer, a bindable ASUS ID service, IMEI, Android ID, a system setting and Wi-Fi. It then
 * starts PrivacyGuard, records consent, starts the OAID, header and gdid parts, and forces a sync.
 * PrivacyGuard.getInstance has to come before the consent write, because PrivacyConfig reads its
 * preferences through that context.
 */
package com.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.baidu.sec.privacy.api.PrivacyGuard;
import com.baidu.sec.privacy.config.PrivacyConfig;
import com.baidu.sec.privacy.impl.PrivacyInfoProvider;
import com.baidu.xclient.gdid.ConfigManager;
import com.baidu.xclient.gdid.SyncController;
import com.baidu.xclient.header.HeaderConfig;
import com.baidu.xclient.header.HeaderManager;
import com.baidu.xclient.header.HeaderSettings;
import com.baidu.xclient.oaid.OaidManager;
import com.baidu.xclient.oaid.stubs.IdServiceBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * The host app's part: starts the library as the README says on a Robolectric application and
 * prints what each part gives back. Run with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // What the phone holds: an ASUS device with its ID service, a SIM, a Wi-Fi connection.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        // OaidUtils.getManufacturer maps "asus" to ASUS regardless of case.
        ShadowBuild.setManufacturer("asus");
        // Robolectric answers a bindService for this component with the stub binder, which replies
        // to transaction 3 under this interface token with the OAID string that AsusSource reads.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.asus.msa.SupplementaryDID",
                        "com.asus.msa.SupplementaryDID.SupplementaryDIDService"),
                new IdServiceBinder("com.asus.msa.SupplementaryDID.IDidAidlInterface", 3,
                        "asus-oaid-0001"));
        // The IMEI is readable only because READ_PHONE_STATE was granted above.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setImei("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Settings.System.putString(app.getContentResolver(), "font_scale", "1.0");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.0.2.10"));
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // The host app starts the library.
        PrivacyGuard.getInstance(app);
        // Storing 1 under the consent key is what PrivacyConfig.isPrivacyGranted checks for.
        PrivacyConfig.putInt(PrivacyConfig.privacySwitch, 1);
        OaidManager.getInstance().init(app, () -> System.out.println("OAID service connected"));
        // Idling the main looper delivers the service connection, so the callback prints and
        // AsusSource has its binder before getOaid is called.
        shadowOf(Looper.getMainLooper()).idle();
        HeaderSettings.getInstance().init(app, new HeaderConfig() {
            @Override
            public String getTokenValue() {
                return "token42";
            }

            @Override
            public long getIntervalMillis() {
                // 1800000 ms is 30 minutes.
                return 1800000;
            }
        });
        ConfigManager.getInstance().setConfig("{\"4\":1,\"1\":1,\"2\":1,\"3\":1}");
        // The first getInstance registers the receivers; force=true skips the one-hour limit in
        // sync.
        SyncController.getInstance().sync(true, false);

        PrivacyInfoProvider provider = PrivacyInfoProvider.getInstance(app);
        // Each reader is passed false; in PrivacyGuardTest that flag gives an empty string rather
        // than an error code when access is refused.
        System.out.println("IMEI: " + provider.getHardwareIdCached(false));
        System.out.println("Android ID: " + provider.getAndroidIdCached(false));
        System.out.println("unique id: " + provider.getDeviceIdentity().first);
        System.out.println("font_scale setting: " + provider.getStringSetting("font_scale", false));
        System.out.println("OAID: " + OaidManager.getInstance().getOaid());
        System.out.println("OAID through the privacy gate: " + provider.getOaidCached(false));
        System.out.println("request headers: "
                + Arrays.toString(HeaderManager.getHeaders(app, false)));
        // deviceInfo is URL-safe Base64; the first 8 decoded bytes are skipped and the rest is
        // printed as text.
        byte[] blob = Base64.decode(SyncController.getInstance().deviceInfo, Base64.URL_SAFE);
        System.out.println("device info: " + new String(blob, 8, blob.length - 8));
    }
}

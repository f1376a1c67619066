/*
 * Exercises the privacy gate and its providers under Robolectric. Each test begins from
 * TestSupport.start(), with the app in the background and no consent given. Tests open the gate
 * through consent or the foreground, grant permissions on the shadow application, seed fake system
 * values and check what each gated reader returns. A feature is switched off by storing 0 under
 * feature_switch_ plus its id, after which its reader gives its empty default. The last test
 * checks the cipher and MD5 helpers on their own.
 */
package com.baidu.sec.privacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.baidu.TestSupport;
import com.baidu.sec.privacy.api.ConnectivityProxy;
import com.baidu.sec.privacy.api.PrivacyGuard;
import com.baidu.sec.privacy.api.PrivacyInfoApi;
import com.baidu.sec.privacy.api.WifiDataSource;
import com.baidu.sec.privacy.config.PrivacyConfig;
import com.baidu.sec.privacy.impl.PackageInfoProvider;
import com.baidu.sec.privacy.impl.PrivacyInfoProvider;
import com.baidu.sec.privacy.impl.SensorInfoProvider;
import com.baidu.sec.privacy.impl.SubscriptionInfoProvider;
import com.baidu.sec.privacy.impl.TelephonyInfoProvider;
import com.baidu.sec.privacy.impl.WallpaperInfoProvider;
import com.baidu.sec.privacy.impl.WifiDataProvider;
import com.baidu.sec.privacy.util.AppStateUtil;
import com.baidu.sec.privacy.util.CipherUtil;
import com.baidu.sec.privacy.util.DnsUtil;
import com.baidu.sec.privacy.util.Md5Util;
import com.baidu.xclient.oaid.stubs.VivoIdProvider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrivacyGuardTest {

    private Application app;
    private PrivacyInfoProvider provider;

    @Before
    public void setUp() {
        app = TestSupport.start();
        provider = PrivacyInfoProvider.getInstance(app);
        // ro.serialno gets a known value for every test; one test changes it later to show
        // caching.
        ShadowSystemProperties.override("ro.serialno", "SERIAL-1");
    }

    private void switchOff(int featureId) {
        // isFeatureOn defaults to 1 and treats only a stored 0 as off.
        PrivacyConfig.putInt(PrivacyConfig.featureSwitchPrefix + featureId, 0);
    }

    @Test
    public void consentOrForegroundOpensTheGateAndErrorCodesTellConsentApart() {
        // In the background with no consent stored, the flag picks the result: false gives "" and
        // true gives "-1000".
        assertEquals("", provider.getSerialNoCached(false));
        assertEquals("-1000", provider.getSerialNoCached(true));
        // Consent stored as 0 gives "-1001" instead, so a refusal reads differently from a missing
        // decision.
        PrivacyConfig.putInt(PrivacyConfig.privacySwitch, 0);
        assertEquals("-1001", provider.getSerialNoCached(true));
        assertFalse(PrivacyGuard.getInstance(app).isAuthorized());

        // Being in the foreground opens the gate by itself, even while consent is stored as 0.
        TestSupport.setForeground(app, true);
        assertEquals("SERIAL-1", provider.getSerialNoCached(false));

        TestSupport.setForeground(app, false);
        TestSupport.grantConsent();
        assertTrue(PrivacyGuard.getInstance(app).isAuthorized());
        // With consent given, a setting that does not exist reads as -1.
        assertEquals(-1, provider.getIntSettingImpl("missing_setting", false, true));
    }

    @Test
    public void valueReadWithinADayComesFromTheCacheAndSwitchOffGivesDefault() {
        TestSupport.grantConsent();
        assertEquals("SERIAL-1", provider.getSerialNoCached(false));
        ShadowSystemProperties.override("ro.serialno", "SERIAL-2");
        // The property changed, but the value read a moment earlier is still cached and fresh, so
        // SERIAL-1 comes back.
        assertEquals("SERIAL-1", provider.getSerialNoCached(false));

        switchOff(52);
        // With feature 52 off, the serial reader returns "" despite the cached value.
        assertEquals("", provider.getSerialNoCached(false));
    }

    @Test
    public void idsComeThroughTheirCachedReaders() throws Exception {
        TestSupport.grantConsent();
        // Permissions are granted before any reader runs, so none of them hits the permission-less
        // path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+8613800000000");
        shadowOf(tm).setImei("860000000000001");
        shadowOf(tm).setMeid("A0000000000001");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "unique-1");

        assertEquals("SERIAL-1", provider.getSerialNoCached(false));
        assertEquals("unique-1", provider.getAndroidIdCached(false));
        assertEquals("+8613800000000", provider.getMobileIdCached(false));
        assertEquals("860000000000001", provider.getHardwareIdCached(false));
        assertEquals("A0000000000001", provider.getSecondaryIdCached(false));
        // With no stored identity, getDeviceIdentity pairs the Android ID with an empty second
        // element.
        assertEquals(new Pair<>("unique-1", ""), provider.getDeviceIdentity());
        assertEquals("unique-1", provider.getUniqueIdDefault());
    }

    @Test
    public void idsNeedPhoneStatePermission() {
        TestSupport.grantConsent();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("860000000000001");
        shadowOf(tm).setLine1Number("+8613800000000");
        // Without READ_PHONE_STATE the telephony readers give "" even with consent, because
        // HardwareIdUtils and MobileIdManager return null.
        assertEquals("", provider.getHardwareIdCached(false));
        assertEquals("", provider.getMobileIdCached(false));
    }

    @Test
    public void deviceIdentityOutsideTheGateGivesTheExpiredValueWithItsTime() {
        // Outside the gate, a value under key 64 is still returned, paired with its la_in time as
        // a string, even when that time is old.
        PrivacyConfig.putString("64", "unique-old");
        // 2 * 24 * 60 * 60 * 1000L is 172800000 ms, two days back.
        long old = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        // commit writes at once and replaces the timestamp that putString just stored.
        PrivacyConfig.getPreferences().edit().putLong("64la_in", old).commit();
        assertEquals(new Pair<>("unique-old", "" + old), provider.getDeviceIdentity());

        PrivacyConfig.putInt(PrivacyConfig.locationCheckSkipped, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "unique-2");
        // Once location_check_skipped is 1, the current Android ID is returned with an empty time
        // part.
        assertEquals(new Pair<>("unique-2", ""), provider.getDeviceIdentity());
    }

    @Test
    public void systemSettingsReadLiveOrCachedAndWriteOnlyWithPermission() {
        TestSupport.grantConsent();
        Settings.System.putString(app.getContentResolver(), "font_scale", "1.0");
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 100);
        // The first reads with true fill the cache from the live settings.
        assertEquals("1.0", provider.getStringSetting("font_scale", true));
        assertEquals(100, provider.getIntSetting("screen_brightness", true));

        Settings.System.putString(app.getContentResolver(), "font_scale", "1.5");
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 50);
        // After the settings change, true still gives the cached values while false reads the live
        // ones.
        assertEquals("1.0", provider.getStringSetting("font_scale", true));
        assertEquals(100, provider.getIntSetting("screen_brightness", true));
        assertEquals("1.5", provider.getStringSetting("font_scale", false));
        assertEquals(50, provider.getIntSetting("screen_brightness", false));
        // A missing integer setting reads as -1.
        assertEquals(-1, provider.getIntSetting("no_such_setting", false));

        // putSetting fails without WRITE_SETTINGS and succeeds once it is granted.
        assertFalse(provider.putSetting("font_scale", "2.0"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        assertTrue(provider.putSetting("font_scale", "2.0"));
        assertEquals("2.0", provider.getStringSetting("font_scale", false));

        // Feature 42 governs both reading and writing settings; with it off, reads give "" and
        // writes fail.
        switchOff(42);
        assertEquals("", provider.getStringSetting("font_scale", false));
        assertFalse(provider.putSetting("font_scale", "3.0"));
    }

    @Test
    public void accessorRunsItsCallsOnlyInsideTheGate() throws Exception {
        // A stub content provider answers for the vendor ID authority, so the query has a row to
        // return.
        VivoIdProvider ids = Robolectric.setupContentProvider(VivoIdProvider.class,
                "com.vivo.vms.IdProvider");
        ids.ids.put("OAID", "row");
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        PrivacyInfoApi accessor = PrivacyGuard.getSystemAccessor(app);
        // Before consent, every accessor call returns null rather than throwing, execCommand
        // included.
        assertNull(accessor.createFileIfAllowed("/tmp"));
        assertNull(accessor.loadClassIfAllowed(getClass().getClassLoader(), "java.lang.String"));
        assertNull(accessor.execCommand("echo hi", null, null));
        assertNull(provider.queryContentIfAllowed(uri, null, null, null, null));

        TestSupport.grantConsent();
        // Inside the gate the path is wrapped in a File, and a null path gives null.
        assertEquals(new File("/tmp"), accessor.createFileIfAllowed("/tmp"));
        assertNull(accessor.createFileIfAllowed(null));
        assertSame(String.class,
                accessor.loadClassIfAllowed(getClass().getClassLoader(), "java.lang.String"));
        // The process really runs on the host, so echo prints hi on its output.
        Process process = accessor.execCommand("echo hi", null, null);
        try (BufferedReader out = new BufferedReader(
                new InputStreamReader(process.getInputStream()))) {
            assertEquals("hi", out.readLine());
        }
        try (Cursor cursor = provider.queryContentIfAllowed(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("row", cursor.getString(0));
        }
    }

    @Test
    public void appListNamesPackagesDnsServersComeFromDhcpAndIpAddressesFromTheInterfaces() {
        TestSupport.grantConsent();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        DhcpInfo dhcp = new DhcpInfo();
        // The address is packed low byte first (192, 0, 2, 53), which reads back as 192.0.2.53.
        dhcp.dns1 = 192 | 2 << 16 | 53 << 24;
        // dns2 is the same as dns1 and the expected list has one entry, so duplicate servers are
        // dropped.
        dhcp.dns2 = dhcp.dns1;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        JSONArray apps = provider.getAppList();
        // Robolectric knows only the app itself, so the list holds just its package name.
        assertEquals(1, apps.length());
        assertEquals(app.getPackageName(), apps.optString(0));
        assertEquals(Collections.singletonList("192.0.2.53"), DnsUtil.getDnsServers(app));
        assertTrue(AppStateUtil.isIpAddress("::1"));
        assertFalse(AppStateUtil.isIpAddress("localhost"));
        // getSystemInfo gives three entries here.
        assertEquals(3, provider.getSystemInfo().length);

        switchOff(56);
        switchOff(55);
        // With features 56 and 55 off, both readers return null.
        assertNull(provider.getAppList());
        assertNull(provider.getSystemInfo());
    }

    @Test
    public void telephonyProviderGivesImsiIccidAndSimState() {
        TestSupport.grantConsent();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setSimSerialNumber("89860000000000000001");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);

        // IMSI, ICCID and SIM state come through TelephonyInfoProvider once READ_PHONE_STATE is
        // granted.
        TelephonyInfoProvider telephony = TelephonyInfoProvider.getInstance(app);
        assertEquals("460001234567890", telephony.getImsi());
        assertEquals("89860000000000000001", telephony.getIccid());
        assertEquals(TelephonyManager.SIM_STATE_READY, telephony.getSimState());
    }

    @Test
    public void wifiInfoIsCachedAndDhcpInfoRead() throws Exception {
        TestSupport.grantConsent();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo first = ShadowWifiInfo.newInstance();
        shadowOf(first).setInetAddress(InetAddress.getByName("192.0.2.10"));
        shadowOf(wm).setConnectionInfo(first);
        DhcpInfo dhcp = new DhcpInfo();
        shadowOf(wm).setDhcpInfo(dhcp);

        WifiDataSource wifi = (WifiDataSource) PrivacyGuard.getSystemService(app, "wifi");
        // The Wi-Fi provider returns null for both calls until ACCESS_WIFI_STATE is granted.
        assertNull(wifi.getWifiInfo());
        assertNull(wifi.getDhcpInfo());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertEquals(first.getIpAddress(), wifi.getWifiInfo().getIpAddress());
        // The DhcpInfo comes back as the very same object.
        assertSame(dhcp, wifi.getDhcpInfo());

        WifiInfo second = ShadowWifiInfo.newInstance();
        shadowOf(second).setInetAddress(InetAddress.getByName("192.0.2.20"));
        shadowOf(wm).setConnectionInfo(second);
        // A new connection info set within the cache period still reads as the first address,
        // while fetchWifiInfo(true) reads the live one.
        assertEquals(first.getIpAddress(), wifi.getWifiInfo().getIpAddress());
        assertEquals(second.getIpAddress(),
                WifiDataProvider.getInstance(app).fetchWifiInfo(true).getIpAddress());
    }

    @Test
    public void networkProviderNeedsNetworkStatePermission() {
        TestSupport.grantConsent();
        ConnectivityProxy proxy = (ConnectivityProxy) PrivacyGuard.getSystemService(app,
                Context.CONNECTIVITY_SERVICE);
        // Without ACCESS_NETWORK_STATE both calls give null.
        assertNull(proxy.getActiveNetworkInfo());
        assertNull(proxy.getAllNetworks());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Once the permission is granted, the results match the platform ConnectivityManager.
        assertEquals(cm.getActiveNetworkInfo().getType(), proxy.getActiveNetworkInfo().getType());
        assertEquals(cm.getAllNetworks().length, proxy.getAllNetworks().length);
        // Any name other than connectivity or wifi gives null.
        assertNull(PrivacyGuard.getSystemService(app, "telephony"));
    }

    @Test
    public void packageSensorSubscriptionAndWallpaperProvidersFollowTheirSwitches() throws Exception {
        TestSupport.grantConsent();
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((SubscriptionManager) app.getSystemService(
                Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1)
                        .buildSubscriptionInfo());

        assertEquals(app.getPackageName(), PackageInfoProvider.getInstance(app)
                .getPackageInfo(app.getPackageName(), 0).packageName);
        // An unknown package gives null rather than throwing NameNotFoundException.
        assertNull(PackageInfoProvider.getInstance(app).getPackageInfo("no.such.app", 0));
        assertTrue(SensorInfoProvider.getInstance(app).getSensorList(Sensor.TYPE_ALL)
                .contains(sensor));
        assertEquals(1, SubscriptionInfoProvider.getInstance(app).getActiveSubscriptions()
                .get(0).getSubscriptionId());
        // Robolectric has no wallpaper info here, so the provider gives null.
        assertNull(WallpaperInfoProvider.getInstance(app).getWallpaperInfo());

        switchOff(19);
        switchOff(20);
        switchOff(23);
        // With features 19, 20 and 23 off, the package, sensor and subscription providers all
        // return null.
        assertNull(PackageInfoProvider.getInstance(app).getPackageInfo(app.getPackageName(), 0));
        assertNull(SensorInfoProvider.getInstance(app).getSensorList(Sensor.TYPE_ALL));
        assertNull(SubscriptionInfoProvider.getInstance(app).getActiveSubscriptions());
    }

    @Test
    public void cipherRoundTripsAndMd5Digests() {
        String encrypted = CipherUtil.encryptToBase64("device data".getBytes());
        // Encrypting and then decrypting gives back the same text.
        assertEquals("device data", CipherUtil.decryptFromBase64(encrypted));
        // Empty input gives null rather than a ciphertext.
        assertNull(CipherUtil.encryptToBase64(new byte[0]));
        assertArrayEquals(new byte[]{(byte) 0x90, 0x01, 0x50, (byte) 0x98, 0x3c, (byte) 0xd2,
                        0x4f, (byte) 0xb0, (byte) 0xd6, (byte) 0x96, 0x3f, 0x7d, 0x28,
                        (byte) 0xe1, 0x7f, 0x72},
                Md5Util.md5Digest("abc".getBytes()));
        // Null input gives null instead of throwing.
        assertNull(Md5Util.md5Digest(null));
    }
}

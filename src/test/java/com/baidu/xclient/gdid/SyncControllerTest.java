/*
 * Robolectric tests for the device-info sync path. SyncController.sync builds a Base64 blob
 * through DeviceInfoCollector and JniBridge, keeps it in deviceInfo and schedules an alarm about a
 * day ahead. The alarm broadcast and connectivity broadcasts lead back into the same sync. Each
 * test starts from TestSupport.start() with consent granted, and decode unpacks a blob so its
 * numbered JSON fields can be checked. The last tests call the collector, bridge and helper
 * classes directly to pin their paging, key-file reading and rule checks.
 */
package com.baidu.xclient.gdid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Pair;

import com.baidu.TestSupport;
import com.baidu.xclient.gdid.jni.DeviceInfoCollector;
import com.baidu.xclient.gdid.jni.DeviceInfoHelper;
import com.baidu.xclient.gdid.jni.JniBridge;
import com.baidu.xclient.gdid.jni.Native;
import com.baidu.xclient.gdid.scheduler.AlarmScheduler;
import com.baidu.xclient.gdid.storage.PartitionFinder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class SyncControllerTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.start();
        TestSupport.grantConsent();
        ConfigManager.getInstance().setConfig("{\"4\":1,\"1\":1,\"2\":1,\"3\":1}");
    }

    /**
     * The first 8 decoded bytes are skipped, and the rest is read as JSON text in the platform
     * charset; a blob of fewer than 8 bytes makes the String constructor throw.
     */
    private static JSONObject decode(String blob) throws Exception {
        byte[] bytes = Base64.decode(blob, Base64.URL_SAFE);
        return new JSONObject(new String(bytes, 8, bytes.length - 8));
    }

    @Test
    public void syncCollectsTheBlobAndSetsTheDailyAlarm() throws Exception {
        // This app is listed as a recent record and given a first-install time of 12345, so field
        // 20 of the blob can be matched to that exact value.
        ConfigManager.getInstance().setLocalRecentRecords("{\"1\":\"" + app.getPackageName() + "\"}");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = 12345L;
        SyncController.getInstance().sync(true, false);

        JSONObject info = decode(SyncController.getInstance().deviceInfo);
        assertEquals("0#::::::", info.getString("2"));
        assertTrue(info.getLong("10") > 0);
        assertTrue(info.getLong("10") >= info.getLong("11"));
        assertEquals(12345L, info.getLong("20"));
        // An exact match holds because Robolectric's SystemClock stays still unless the test moves
        // it, so the value read during sync equals the value read now.
        assertEquals(SystemClock.elapsedRealtime(), info.getLong("51"));
        assertTrue(info.has("60") && info.has("61"));
        // Field 30 is 16 alphanumerics followed by Long.toHexString of field 55 with no padding; a
        // field 55 of 255 would give a tail of "ff".
        assertEquals(info.getString("30").substring(16), Long.toHexString(info.getLong("55")));
        assertTrue(info.getString("30").substring(0, 16).matches("[A-Za-z0-9]{16}"));
        assertEquals(0, info.getInt("57"));
        assertEquals(0, info.getJSONObject("21").getJSONObject("1").getInt("0"));
        // With nothing cached, fields 22 and 56 come out as empty objects rather than being left
        // out, since getJSONObject would throw on a missing key.
        assertEquals(0, info.getJSONObject("22").length());
        assertEquals(0, info.getJSONObject("56").length());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The delay is measured after sync returns, so the check allows up to a minute less than
        // AlarmScheduler.dayMillis, but never more.
        assertTrue(delay > AlarmScheduler.dayMillis - 60000 && delay <= AlarmScheduler.dayMillis);
    }

    @Test
    public void syncWithinTheHourCollectsNothingUnlessFromTheAlarm() {
        SyncController controller = SyncController.getInstance();
        controller.sync(true, false);
        String first = controller.deviceInfo;
        // A second call with both flags false keeps the very same String object, not an equal
        // copy, so nothing was collected again.
        controller.sync(false, false);
        assertSame(first, controller.deviceInfo);
        // Setting the second flag rebuilds the blob even so, and the new blob differs in content,
        // not just in identity.
        controller.sync(false, true);
        assertNotEquals(first, controller.deviceInfo);
    }

    @Test
    public void alarmBroadcastReachesTheReceiverAndSyncs() throws Exception {
        SyncController controller = SyncController.getInstance();
        controller.sync(true, false);
        String first = controller.deviceInfo;
        // Firing the PendingIntent of the alarm that the first sync set sends its broadcast; drain
        // then runs the queued work before deviceInfo is compared.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation.send();
        TestSupport.drain();
        assertNotEquals(first, controller.deviceInfo);
    }

    @Test
    public void firstConnectivityBroadcastIsDroppedAndTheNextSyncs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        SyncController controller = SyncController.getInstance();
        // No sync has run yet, so deviceInfo starts null; the first connectivity broadcast must
        // leave it null, and only the second one collects.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.drain();
        assertNull(controller.deviceInfo);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.drain();
        assertNotNull(controller.deviceInfo);
    }

    @Test
    public void recordsArePagedTwentyAtATimeAndWrapAround() throws Exception {
        JSONObject records = new JSONObject();
        // 45 records, each stored as a JSON string, make two full pages of 20 and a last page of
        // 5.
        for (int i = 1; i <= 45; i++) {
            records.put("r" + i, "{\"n\":" + i + "}");
        }
        ConfigManager.getInstance().setLocalCachedRecords(records.toString());
        DeviceInfoCollector collector = DeviceInfoCollector.getInstance(app);
        // Each pair is the first and last record number of a page; the fourth call wraps round to
        // record 1 after the 45th.
        int[][] pages = {{1, 20}, {21, 40}, {41, 45}, {1, 20}};
        for (int[] page : pages) {
            JSONObject taken = decode(collector.collectDeviceInfo()).getJSONObject("56");
            assertEquals(page[1] - page[0] + 1, taken.length());
            Iterator<String> keys = taken.keys();
            // The first key is checked by position, which relies on JSONObject keeping insertion
            // order, so the page must be copied in record order.
            assertEquals("r" + page[0], keys.next());
            // The record is read back as an object though it was stored as a string, so the
            // collector parses each record's text.
            assertEquals(page[1], taken.getJSONObject("r" + page[1]).getInt("n"));
        }
    }

    @Test
    public void requestKeysAndKeyConfigGoThroughTheNativeLibrary() throws Exception {
        assertEquals(2, DeviceInfoCollector.getInstance(app).buildRequestKeys().length);

        File file = File.createTempFile("key", ".bin");
        Files.write(file.toPath(), "0123456789abcdefghijklmn".getBytes());
        File shortFile = File.createTempFile("key", ".bin");
        Files.write(shortFile.toPath(), "0123456789".getBytes());
        // A 24-byte file, a path that does not exist and a 10-byte file cover a full read, a
        // failed read and a short read.
        ConfigManager.getInstance().setKeyConfig(new JSONObject().put("a", file.getPath())
                .put("b", "/no/such/file").put("c", shortFile.getPath()).toString());
        JSONObject built = new JSONObject(JniBridge.getInstance(app).buildInfo());
        // Bytes 4 to 19, "456789abcdefghij", as hex.
        assertEquals("3435363738396162636465666768696a", built.getString("a"));
        assertEquals("", built.getString("b"));
        // A shorter value gives bytes 4 to 9, "456789", and zeros.
        assertEquals("34353637383900000000000000000000", built.getString("c"));

        // The native object is replaced by one whose jnictl answers "" to every command, and
        // getIntValue then gives 0.
        JniBridge.getInstance(app).nativeImpl = new Native(app) {
            @Override
            public Object jnictl(int cmd, Object arg, Object arg1, Object arg2) {
                return "";
            }
        };
        assertEquals(0, JniBridge.getInstance(app).getIntValue());
    }

    @Test
    public void helperRulesAndDiskFallback() throws Exception {
        // The results fit a 1-based bit position counted from the low end: 5 is binary 101, so
        // position 1 is set and positions 2 and 4 are not; read as a mask, 4 & 5 would be set.
        assertTrue(DeviceInfoHelper.isBitSet(1, 5));
        assertFalse(DeviceInfoHelper.isBitSet(2, 5));
        assertFalse(DeviceInfoHelper.isBitSet(4, 5));

        JSONObject config = new JSONObject("{\"on\":1,\"off\":0}");
        // A key that is present uses its own 1 or 0, while a missing key takes the fourth
        // argument: 1 gives true and 0 gives false.
        assertTrue(DeviceInfoHelper.isFeatureEnabled(app, config, "on", 0, 2, 1));
        assertFalse(DeviceInfoHelper.isFeatureEnabled(app, config, "off", 1, 1, 1));
        assertTrue(DeviceInfoHelper.isFeatureEnabled(app, config, "missing", 1, 1, 1));
        assertFalse(DeviceInfoHelper.isFeatureEnabled(app, config, "missing", 0, 1, 1));
        // With the privacy switch at 0, a key that is on passes when the fifth argument is 1 and
        // fails when it is 2, the last argument being 2 in both calls.
        com.baidu.sec.privacy.config.PrivacyConfig.putInt(
                com.baidu.sec.privacy.config.PrivacyConfig.privacySwitch, 0);
        assertFalse(DeviceInfoHelper.isFeatureEnabled(app, config, "on", 0, 2, 2));
        assertTrue(DeviceInfoHelper.isFeatureEnabled(app, config, "on", 0, 1, 2));

        // A start equal to the total (45) or a start of 0 restarts at 1; the second value stays 20
        // for start 21, so it is not an end index.
        assertEquals(new Pair<>(1, 20), DeviceInfoHelper.clampRange(45, 45, 20));
        assertEquals(new Pair<>(1, 20), DeviceInfoHelper.clampRange(0, 45, 20));
        assertEquals(new Pair<>(21, 20), DeviceInfoHelper.clampRange(21, 45, 20));

        // No block device is expected to be found here: the finder may give null or an empty
        // string, and reading one by name gives null.
        assertTrue(Arrays.asList(null, "").contains(PartitionFinder.findBlockDevice()));
        assertNull(DeviceInfoCollector.getInstance(app).readBlockDevice("mmcblk0"));
    }
}

/*
 * Robolectric tests for HeaderManager.getHeaders, which returns three header strings built from
 * the Wi-Fi address, the time and the token that HeaderSettings gets from its HeaderConfig. The
 * tests set static state directly (HeaderSettings.useCachedHeaders, HeaderSettings.lastRequestTime
 * and HeaderManager.sHeaderCache). Connectivity broadcasts rebuild the cache only after the main
 * looper is idled, so the last test sleeps and polls.
 */
package com.baidu.xclient.header;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.baidu.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class HeaderManagerTest {

    private Application app;
    /**
     * The token is read each time getTokenValue is called, so a test can empty it after init and
     * the next getHeaders sees the change.
     */
    private String token = "tok";

    @Before
    public void setUp() throws Exception {
        app = TestSupport.start();
        TestSupport.grantConsent();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.0.2.10"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        HeaderSettings.getInstance().init(app, new HeaderConfig() {
            @Override
            public String getTokenValue() {
                return token;
            }

            @Override
            public long getIntervalMillis() {
                return 1800000;
            }
        });
    }

    @Test
    public void headersCarryTheWifiAddressAndFollowTheInterval() {
        String[] headers = HeaderManager.getHeaders(app, false);
        assertEquals(3, headers.length);
        // 192.0.2.10 is c000020a, between four hex digits of the time on each side.
        assertTrue(headers[0], headers[0].matches("[0-9a-f]{4}c000020a[0-9a-f]{4}"));
        // In this setup the second and third headers each hold a single space.
        assertEquals(" ", headers[1]);
        assertEquals(" ", headers[2]);

        // A second call straight after the first, inside the 30-minute interval, gives three empty
        // strings instead of a rebuilt set.
        assertArrayEquals(new String[]{"", "", ""}, HeaderManager.getHeaders(app, false));
        // With useCachedHeaders on, the same array object comes back; passing true builds a new
        // array whose address part (characters 4 to 11) matches, while its time digits may differ.
        HeaderSettings.useCachedHeaders = true;
        assertSame(headers, HeaderManager.getHeaders(app, false));
        String[] forced = HeaderManager.getHeaders(app, true);
        assertNotSame(headers, forced);
        assertEquals(headers[0].substring(4, 12), forced[0].substring(4, 12));
    }

    @Test
    public void emptyTokenOrNoWifiGivesNull() {
        // Without Wi-Fi permission the result is null; with the permission restored, an empty
        // token also gives null, so both are needed.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertNull(HeaderManager.getHeaders(app, false));
        token = "";
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertNull(HeaderManager.getHeaders(app, false));
    }

    @Test
    public void connectivityBroadcastRebuildsHeadersUnlessARequestWasRecent() throws Exception {
        HeaderManager.getHeaders(app, false);
        // The cache is cleared right after a request, so the broadcast must leave it null; the
        // half-second sleep gives any rebuild time to show.
        HeaderManager.sHeaderCache = null;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertNull(HeaderManager.sHeaderCache);

        // Moving the last request 6 seconds back lets the next broadcast rebuild; the loop waits
        // up to 100 × 50 ms, 5 seconds, for the cache to fill.
        HeaderSettings.lastRequestTime = System.currentTimeMillis() - 6000;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && HeaderManager.sHeaderCache == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, HeaderManager.sHeaderCache.length);
    }
}

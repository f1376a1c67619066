/*
 * Robolectric tests for OaidManager.init and getOaid, which choose how to read the OAID from the
 * maker name set through ShadowBuild: by binding a system service, by querying a content provider,
 * or not at all. Services are answered by binders registered with the shadow application, so
 * bindService connects to them, and the main looper is idled so their connection callbacks run.
 * Each test checks that InitCallback ran exactly once on every path. The last test reads the OAID
 * through PrivacyInfoProvider, whose answer depends on consent.
 */
package com.baidu.xclient.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.TestSupport;
import com.baidu.sec.privacy.impl.PrivacyInfoProvider;
import com.baidu.xclient.oaid.api.InitCallback;
import com.baidu.xclient.oaid.stubs.IdServiceBinder;
import com.baidu.xclient.oaid.stubs.OppoIdServiceBinder;
import com.baidu.xclient.oaid.stubs.VivoIdProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class OaidManagerTest {

    private Application app;
    /**
     * Counts InitCallback calls; each test expects exactly 1, so init must complete once on every
     * path, failure included.
     */
    private int completions;
    private final InitCallback callback = () -> completions++;

    @Before
    public void setUp() {
        app = TestSupport.start();
    }

    /**
     * Robolectric delivers service connections on the main looper, so the looper is idled before
     * getOaid is read.
     */
    private String startAndRead() {
        OaidManager.getInstance().init(app, callback);
        shadowOf(Looper.getMainLooper()).idle();
        return OaidManager.getInstance().getOaid();
    }

    /**
     * Registers a binder for one component, so a bindService to that component connects to it.
     */
    private void bindService(String pkg, String cls, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(pkg, cls), binder);
    }

    /**
     * Sets the maker, overrides a system property to "1" and registers the provider under its
     * authority with the given OAID.
     */
    private VivoIdProvider setUpVivo(String oaid) {
        ShadowBuild.setManufacturer("vivo");
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "1");
        VivoIdProvider ids = Robolectric.setupContentProvider(VivoIdProvider.class,
                "com.vivo.vms.IdProvider");
        ids.ids.put("OAID", oaid);
        return ids;
    }

    @Test
    public void huaweiGivesTheServicesOaid() {
        ShadowBuild.setManufacturer("HUAWEI");
        // Here the binder is registered for an intent with an action and a package, and it answers
        // only FIRST_CALL_TRANSACTION under that descriptor.
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.huawei.hwid", "com.huawei.hwid.IdService"),
                new IdServiceBinder("com.uodis.opendevice.aidl.OpenDeviceIdentifierService",
                        IBinder.FIRST_CALL_TRANSACTION, "huawei-oaid"));
        assertEquals("huawei-oaid", startAndRead());
        assertEquals(1, completions);
    }

    @Test
    public void oppoAnswersOnlyThisAppBySignature() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        // The app gets one known signature, and its SHA-1 is written as lowercase two-digit hex;
        // the binder answers null unless the request carries this package, this exact hex string
        // and the id type it expects.
        Signature signature = new Signature(new byte[]{1, 2, 3, 4});
        info.signatures = new Signature[]{signature};
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(signature.toByteArray())) {
            sha1.append(String.format("%02x", b));
        }
        bindService("com.heytap.openid", "com.heytap.openid.IdentifyService",
                new OppoIdServiceBinder(app.getPackageName(), sha1.toString(), "oppo-oaid"));
        assertEquals("oppo-oaid", startAndRead());
        assertEquals(1, completions);
    }

    @Test
    public void vivoReadsTheProviderAndCompletesAtOnce() {
        setUpVivo("vivo-oaid");
        // The looper is not idled here: the callback has already run and the OAID is set when init
        // returns, so the provider is read on the calling thread.
        OaidManager.getInstance().init(app, callback);
        assertEquals(1, completions);
        assertEquals("vivo-oaid", OaidManager.getInstance().getOaid());
    }

    @Test
    public void asusGivesTheServicesOaid() {
        ShadowBuild.setManufacturer("asus");
        // This binder answers transaction code 3 rather than the first call code.
        IdServiceBinder service = new IdServiceBinder(
                "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3, "asus-oaid");
        bindService("com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService", service);
        assertEquals("asus-oaid", startAndRead());
        assertEquals(1, completions);
        // Changing the service's value afterwards leaves getOaid unchanged, so the OAID is kept
        // from init and not asked for again.
        service.oaid = "changed";
        assertEquals("asus-oaid", OaidManager.getInstance().getOaid());
    }

    @Test
    public void otherMakerGivesNoOaidAndCompletesAtOnce() {
        ShadowBuild.setManufacturer("Samsung");
        // An unrecognised maker gives null, yet init still calls back once.
        assertNull(startAndRead());
        assertEquals(1, completions);
    }

    @Test
    public void privacyProviderGivesTheOaidThroughTheGate() {
        setUpVivo("vivo-oaid");
        PrivacyInfoProvider provider = PrivacyInfoProvider.getInstance(app);
        // Before consent the provider gives an empty string, not null; after grantConsent the same
        // call returns the OAID, though init is never called in this test.
        assertEquals("", provider.getOaidCached(false));
        TestSupport.grantConsent();
        assertEquals("vivo-oaid", provider.getOaidCached(false));
    }
}

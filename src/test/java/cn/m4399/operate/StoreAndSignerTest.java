/*
 * Tests the PropertiesStore file store and the PaySigner helpers over an SDK that setUp
 * initialises against the local server. Store tests read the files under the options storage dir
 * directly to check what is on disk. Signer tests recompute the expected MD5 signature with
 * MessageDigest to compare with the helper's output.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoreAndSignerTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.initSdk(null, TestSdk.server().address());
    }

    @Test
    public void propertiesSurviveAReopenAndAreStoredEncoded() throws Exception {
        PropertiesStore.open("prefs").put("token", "secret-value").put("empty", null).save();

        PropertiesStore store = PropertiesStore.open("prefs.properties");
        assertEquals("secret-value", store.get("token", "none"));
        assertEquals("null", store.get("empty", "none"));
        assertEquals("none", store.get("missing", "none"));
        String raw = new String(Files.readAllBytes(
                new File(Sdk.getOptions().getStorageDir(), "prefs.properties").toPath()), "UTF-8");
        assertFalse(raw.contains("secret-value"));
        assertFalse(raw.contains("token"));
    }

    @Test
    public void anUnreadyStoreGivesTheDefault() {
        // Deleting the file after open leaves the store unusable: save does not create it again,
        // and get falls back to the default.
        PropertiesStore store = PropertiesStore.open("gone").put("a", "1");
        assertTrue(new File(Sdk.getOptions().getStorageDir(), "gone.properties").delete());

        store.put("a", "2").save();
        assertEquals("default", store.get("a", "default"));
        assertFalse(new File(Sdk.getOptions().getStorageDir(), "gone.properties").exists());
    }

    /**
     * Keys come back sorted, with sign and time added; time is the current Unix second. The sign
     * is hex digits 10 to 19 of the MD5 over the lowercased URL path, the time, the secret and the
     * sorted params, all joined by &; for example, /API/Pay.php becomes /pay.php.
     */
    @Test
    public void signParamsSortsAndSignsPathTimeSecretAndParams() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("money", "6");
        params.put("b", "2");
        params.put("a", "1");

        Map<String, String> signed = PaySigner.signParams("https://pay.vendor.example/API/Pay.php", params, "s3");

        assertEquals(Arrays.asList("a", "b", "money", "sign", "time"), new ArrayList<>(signed.keySet()));
        String time = signed.get("time");
        assertTrue(Math.abs(Long.parseLong(time) - System.currentTimeMillis() / 1000) < 5);
        // %032x pads the digest to 32 hex digits, so the substring offsets still hold when the
        // digest starts with zero bits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("/pay.php&" + time + "&s3&a=1&b=2&money=6").getBytes("UTF-8"))));
        assertEquals(md5.substring(10, 20), signed.get("sign"));
    }

    @Test
    public void encodeParamPrefixesTheNameToTheBase64Value() {
        assertEquals("", PaySigner.encodeParam("uid", ""));
        assertEquals("", PaySigner.encodeParam("uid", null));
        assertEquals("uid" + Base64.encodeToString("42".getBytes(), Base64.DEFAULT) + "==",
                PaySigner.encodeParam("uid", "42"));
    }

    @Test
    public void initPayApiTakesPayApiEnvFromEnvConfig() {
        PaySigner.initPayApi();
        assertEquals("https://pay.vendor.example/sdk_pay_notify.php", PaySigner.payNotifyUrl);

        PropertiesStore.open("env").put("pay_api_env", "https://pay.vendor.example/test_notify.php").save();
        PaySigner.initPayApi();
        assertEquals("https://pay.vendor.example/test_notify.php", PaySigner.payNotifyUrl);
    }
}

/*
 * Tests the plugin's encrypt action under Robolectric. Each call builds a fresh plugin bound to a
 * throwaway activity and captures its reply through an overriding callback. The test then checks
 * that reply against an unpadded RSA computation using the bundled certificate's public key.
 */
package com.solnenex.plugins.cryptogap;

import static org.junit.Assert.*;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoGapTest {

    /**
     * Holds only the most recent reply, overwritten by every execute call, so assertions must read
     * it right after the call they check.
     */
    private PluginResult result;

    private boolean execute(String action, String message) throws Exception {
        CryptoGap plugin = new CryptoGap();
        plugin.privateInitialize("CryptoGap", new CordovaInterfaceImpl(Robolectric.buildActivity(AppCompatActivity.class).get()), null, null);
        // The message is wrapped as the single argument, and the plugin's boolean says whether it
        // recognised the action.
        return plugin.execute(action, new JSONArray().put(message), new CallbackContext("1", null) {
            public void sendPluginResult(PluginResult r) {
                result = r;
            }
        });
    }

    @Test
    public void encrypt() throws Exception {
        assertTrue(execute("encrypt", "hola"));
        JSONObject json = new JSONObject(result.getMessage());
        RSAPublicKey key = (RSAPublicKey) CertificateFactory.getInstance("X509")
                .generateCertificate(new FileInputStream("src/main/res/raw/public_key.der")).getPublicKey();
        // Signum 1 reads both byte arrays as unsigned, so a leading high bit cannot yield a
        // negative number.
        assertEquals(new BigInteger(1, "hola".getBytes()).modPow(key.getPublicExponent(), key.getModulus()),
                new BigInteger(1, Base64.getDecoder().decode(json.getString("cipher"))));
        assertEquals("robolectric::APPMOVIL::ANDROID-15::V2.1", json.getString("client"));
        // A 257-character input must be answered with ERROR status.
        execute("encrypt", new String(new char[257]));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertFalse(execute("decrypt", "hola"));
    }
}

/*
 * Encrypts a string from the Cordova web layer with the RSA public key of an X.509 certificate
 * stored as raw resource public_key, then returns the Base64 ciphertext and a device identifier as
 * JSON through the callback; any exception in that path becomes an error result.
 */
package com.solnenex.plugins.cryptogap;

import android.content.res.Resources;
import android.os.Build;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import net.iharder.Base64;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CryptoGap extends CordovaPlugin {

    /**
     * Only this action name is handled; any other action skips the block and returns false.
     */
    private static final String actionEncrypt = "encrypt";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals(actionEncrypt)) {
            String message = args.getString(0);
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X509");

                Resources activityRes = cordova.getActivity().getResources();
                // The resource is found by name at run time; if it is absent the id is 0,
                // openRawResource throws, and the catch below reports the error.
                int res_id = activityRes.getIdentifier("public_key", "raw", cordova.getActivity().getPackageName());

                InputStream fPublicKey = activityRes.openRawResource(res_id);

                X509Certificate cert = (X509Certificate) cf.generateCertificate(fPublicKey);
                fPublicKey.close();
                PublicKey clavePublica = cert.getPublicKey();
                // With no padding the RSA input must fit within the key's modulus size in bytes,
                // so a longer message makes doFinal throw.
                Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, clavePublica);
                byte[] bytesCifrado = cipher.doFinal(message.getBytes());
                String cadenaCifrada = Base64.encodeBytes(bytesCifrado);
                // For model "A B" and release "9" this yields "A-B::APPMOVIL::ANDROID-9::V2.1".
                String client = Build.MODEL.replaceAll(" ", "-") + "::APPMOVIL::ANDROID-" + Build.VERSION.RELEASE + "::V2.1";

                JSONObject json = new JSONObject();
                json.put("cipher", cadenaCifrada);
                json.put("client", client);

                callbackContext.success(json);
                return true;
            } catch (Exception e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
            }
        }
        return false;
    }
}

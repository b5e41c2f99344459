package com.tormerex.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptorEngine {

    private static final String TAG = EncryptorEngine.class.getSimpleName();

    /**
     * RSA/PKCS#1 under the Base64 X.509 publicKey, block by block when data is longer than one block;
     * the result is URL-safe Base64 without line breaks, so it stands in a URL query as it is.
     */
    public static String encryptData(String data, String publicKey) {
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
            byte[] plain = data.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < plain.length; offset += blockSize) {
                byte[] block = cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset));
                out.write(block, 0, block.length);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Alog.LogE(TAG, "encryptData: " + e);
            return "";
        }
    }
}

/*
 * Checks that encryptData splits long input into RSA blocks and that decrypting each block with
 * the private key gives back the input.
 */
package com.tormerex.sdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class EncryptorEngineTest {

    @Test
    public void encryptsBlockByBlockUnderTheGivenKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte cipher blocks and room for 128 - 11 = 117 plain bytes in
        // each.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The data is 23 + 300 + 2 = 325 bytes, so it takes three blocks of 117, 117 and 91 bytes,
        // which encrypt to 384 bytes.
        String data = "{\"user_id\":42,\"token\":\"" + "x".repeat(300) + "\"}";

        byte[] encrypted = Base64.getUrlDecoder().decode(EncryptorEngine.encryptData(data,
                Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())));

        assertEquals(3 * 128, encrypted.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // The blocks are independent, so each 128-byte slice decrypts on its own.
        for (int offset = 0; offset < encrypted.length; offset += 128) {
            plain.write(cipher.doFinal(encrypted, offset, 128));
        }
        assertEquals(data, plain.toString(StandardCharsets.UTF_8));
    }
}

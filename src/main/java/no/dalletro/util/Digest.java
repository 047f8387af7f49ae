package no.dalletro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes and the ticket payload keys. The device has one RSA key pair, made on first use and kept
 * in the app's preferences. A payload's c1 is the server's key string encrypted with the public
 * key; c2 is a 16-byte IV followed by the AES/CBC ciphertext of the payload JSON.
 */
public class Digest {

    private static final String PREFS = "no.dalletro.mobileticketKonkurrenten.no.config.sharedprefs";
    private static final String PUBLIC_KEY = "device_public_key";
    private static final String PRIVATE_KEY = "device_private_key";

    /**
     * Lower-case hex SHA-1 of the UTF-8 bytes of value; flags is not used.
     */
    public static String hash(String value, int flags) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * SHA-256 of the UTF-8 bytes of value.
     */
    public static byte[] hash(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
    }

    public static String encode(String value, int flags) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return Base64.encodeToString(value.getBytes("UTF-8"), flags);
    }

    /**
     * Base64 (no wrap) of the X.509 encoding of the device public key.
     */
    public static String getPublicKey(Context context) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(PUBLIC_KEY)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            prefs.edit().putString(PUBLIC_KEY, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                    .putString(PRIVATE_KEY, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .commit();
        }
        return prefs.getString(PUBLIC_KEY, null);
    }

    public static String computeHash(Context context) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        return hash(getPublicKey(context), 0);
    }

    /**
     * The key string the server encrypted into c1 with the device public key.
     */
    public static String deriveKeyString(Context context, String c1) throws NoSuchAlgorithmException,
            InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        getPublicKey(context);
        String privateKey = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PRIVATE_KEY, null);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
        return new String(cipher.doFinal(Base64.decode(c1, Base64.DEFAULT)), "UTF-8");
    }

    public static byte[] decrypt(String c2, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] data = Base64.decode(c2, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}

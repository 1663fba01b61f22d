// Stand-in for the Alibaba push SDK's PacketDecryptor: JDK ciphers for message bodies.
// Asymmetrical: RSA/ECB/PKCS1Padding under the public key of the key pair held here.
// Symmetrical: AES/CBC/PKCS5Padding under the session key, the body being [16-byte IV][cipher text].
package com.alibaba.cpush.codec.crypto;

import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cpush.codec.MessageHeader;
import com.alibaba.cpush.codec.support.DynamicByteBuffer;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PacketDecryptor {
    private static final KeyPair KEY_PAIR = newKeyPair();

    private PacketDecryptor() {
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the key the server encrypts asymmetrical bodies with */
    public static PublicKey getPublicKey() {
        return KEY_PAIR.getPublic();
    }

    public static DynamicByteBuffer decrypt(MessageHeader header, DynamicByteBuffer buffer) throws InvalidDataPacket {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY_PAIR.getPrivate());
            return new DynamicByteBuffer(cipher.doFinal(buffer.readBytes(header.length)));
        } catch (GeneralSecurityException e) {
            throw new InvalidDataPacket("asymmetrical_decrypt_failed", e);
        }
    }

    public static DynamicByteBuffer decrypt(MessageHeader header, DynamicByteBuffer buffer, byte[] key)
            throws InvalidDataPacket {
        try {
            byte[] body = buffer.readBytes(header.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(body, 0, 16));
            return new DynamicByteBuffer(cipher.doFinal(Arrays.copyOfRange(body, 16, body.length)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // also a missing session key or a body shorter than its IV
            throw new InvalidDataPacket("symmetrical_decrypt_failed", e);
        }
    }
}

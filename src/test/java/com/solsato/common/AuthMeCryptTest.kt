/*
 * Checks that AuthMeCrypt returns a body unchanged until a public key is set, and afterwards
 * produces an envelope that the matching RSA private key can open. The open helper reverses the
 * expected layout: a 256-byte RSA-OAEP block holding the AES key, the GCM nonce and the tag,
 * followed by the AES-GCM ciphertext.
 */
package com.solsato.common

import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthMeCryptTest {
    @Test
    fun bodyIsPlainUntilAKeyIsSetThenOpensWithThePrivateKey() {
        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        // The PEM wraps the X.509-encoded public key in 64-character lines.
        val pem = "-----BEGIN PUBLIC KEY-----\n" +
            Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(keyPair.public.encoded) +
            "\n-----END PUBLIC KEY-----\n"
        val body = """{"name":"demo"}"""
        // The key is set through the class rather than an instance, so this plain-text check only
        // holds while no key has been set yet.
        assertEquals(body, AuthMeCrypt().encrypt(body))

        AuthMeCrypt.setPubKey(pem)
        assertEquals(body, open(keyPair.private, AuthMeCrypt().encrypt(body)))
    }

    private fun open(privateKey: PrivateKey, encrypted: String): String {
        val data = Base64.getDecoder().decode(encrypted)
        val rsa = Cipher.getInstance("RSA/ECB/OAEPwithSHA-1andMGF1Padding")
        rsa.init(Cipher.DECRYPT_MODE, privateKey)
        // A 2048-bit RSA key always yields a 256-byte block, so the first 256 decoded bytes are
        // the wrapped part.
        val wrapped = rsa.doFinal(data, 0, 256)
        // The 60 bytes are a 32-byte AES-256 key, a 12-byte nonce and a 16-byte tag, in that
        // order.
        assertEquals(32 + 12 + 16, wrapped.size)
        val aes = Cipher.getInstance("AES/GCM/NoPadding")
        aes.init(Cipher.DECRYPT_MODE, SecretKeySpec(wrapped, 0, 32, "AES"), GCMParameterSpec(128, wrapped, 32, 12))
        // Java's GCM decryption expects the tag after the ciphertext, so bytes 44 to 60 of the
        // wrapped block are appended to everything after byte 256.
        return String(aes.doFinal(data.copyOfRange(256, data.size) + wrapped.copyOfRange(44, 60)))
    }
}

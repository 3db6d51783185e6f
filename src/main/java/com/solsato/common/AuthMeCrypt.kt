/*
 * Hybrid-encrypts payloads: a fresh 256-bit AES key and a random 12-byte nonce encrypt the data
 * with AES-GCM, then the AES key, the nonce and the 16-byte GCM tag are RSA-OAEP-encrypted
 * together with a PEM public key. That RSA block goes in front of the ciphertext, and the whole is
 * Base64-encoded through the injected Base64Util. The one-argument encrypt uses a key stored in
 * the companion by setPubKey, which all instances share; until it is set, bodies pass through
 * unencrypted.
 */
package com.solsato.common

import java.security.Key
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

class AuthMeCrypt(private val base64Util: Base64Util = Base64UtilImpl()) {
    companion object {
        /**
         * Shared by every instance; written by setPubKey and read by encrypt(body).
         */
        private var pubKey: String? = null
        var ocrShouldEncrypt: Boolean = false
        var livenessShouldEncrypt: Boolean = false

        fun setPubKey(pubKey: String) {
            this.pubKey = pubKey
        }
    }

    /**
     * Removes the PEM header, footer and newlines, then decodes the rest as an X.509 RSA public
     * key. Output layout is the RSA block (its size equals the key's modulus, e.g. 256 bytes for
     * 2048 bits) followed by ciphertext as long as data.
     */
    fun encrypt(pubKey: String, data: ByteArray): String {
        val cleanPublicKey = pubKey
            .replace("\n", "")
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
        val publicKeyBytes = base64Util.decode(cleanPublicKey)
        val keySpec = X509EncodedKeySpec(publicKeyBytes)
        val keySpecFactory = KeyFactory.getInstance("RSA")
        val publicKey: PublicKey = keySpecFactory.generatePublic(keySpec)

        // Generate a random AES key
        val keyGen = KeyGenerator.getInstance("AES")
        keyGen.init(256, SecureRandom())
        val secretKey: Key = keyGen.generateKey()

        // Generate a random nonce
        val nonce = ByteArray(12)
        SecureRandom().nextBytes(nonce)

        // Encrypt the data using AES-GCM with the generated AES key and nonce
        val aesCipher: Cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val gcmParameterSpec = GCMParameterSpec(128, nonce)
        aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec)
        val encryptedData = aesCipher.doFinal(data)

        // Split the cipher text and tag
        val cipherText = encryptedData.copyOfRange(0, encryptedData.size - 16)
        // GCM doFinal appends the tag, so the last 16 bytes (the 128-bit tag length set above) are
        // the tag.
        val tag = encryptedData.copyOfRange(encryptedData.size - 16, encryptedData.size)

        // Encrypt the AES key with the RSA public key
        val rsaCipher: Cipher = Cipher.getInstance("RSA/ECB/OAEPwithSHA-1andMGF1Padding")
        rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val keyData = secretKey.encoded
        // The RSA plaintext is 32 + 12 + 16 = 60 bytes, within the OAEP SHA-1 limit (214 bytes for
        // a 2048-bit key).
        val encryptedKey = rsaCipher.doFinal(keyData + nonce + tag)

        // Combine encrypted AES key and encrypted data
        val finalData = encryptedKey + cipherText
        return base64Util.encodeToString(finalData)
    }

    /**
     * Encodes body as UTF-8 bytes before encrypting.
     */
    fun encrypt(body: String): String {
        if (pubKey != null) {
            return encrypt(pubKey!!, body.toByteArray())
        } else {
            return body
        }
    }
}

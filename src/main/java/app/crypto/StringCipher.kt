/*
 * Encrypts strings with TripleDES and decrypts them back. Both directions stretch the caller's key
 * to at least 32 characters for the DESede key spec, take the first 8 raw key bytes as the CBC IV,
 * and run DESede/CBC/PKCS5Padding, with ByteCodec turning ciphertext into text and back. Any
 * exception is logged and yields an empty string, so a failed decrypt cannot be told apart from an
 * empty plaintext.
 */
package app.crypto

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.exceptions.PackageLockedStateDecodeException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec
import javax.crypto.spec.IvParameterSpec
import logging.Logger2

/**
 * Encrypts and decrypts strings with TripleDES
 */
object StringCipher {

    fun decrypt(key: String, data: String): String {
        try {

            // Adjust key for TripleDES
            val expandedKey = expandKey(key)
            // Build key
            val keyFactoryProvider = SecretKeyFactory.getInstance("DESede")
            // DESedeKeySpec reads the first 24 bytes, which expandKey provides for any non-empty
            // key. An empty key throws here, so the method returns "".
            val TDESKeySpec = DESedeKeySpec(expandedKey.toByteArray())
            val securedKey = keyFactoryProvider.generateSecret(TDESKeySpec)

            // Prepare cipher for decryption
            val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
            // IV from key
            val IVBytes = keyBytes(key)

            // Decrypt
            cipher.init(Cipher.DECRYPT_MODE, securedKey, IvParameterSpec(IVBytes))
            // data must be text produced by ByteCodec.encode, as encrypt returns it.
            val decryptedBytes = cipher.doFinal(ByteCodec.decode(data))
            return String(decryptedBytes)
        } catch (exception: Exception) {
            // A failure is reported both as an analytics event and as a logged exception whose
            // message carries the key and the input.
            AppCore.logEventPairs("LockedIssues_V2", arrayOf("state", "failed", "reason", "decode exception"))
            Logger2.e(PackageLockedStateDecodeException("$key / $data", exception))
        }
        return ""
    }

    fun encrypt(key: String, data: String): String {
        try {
            // Adjust key for TripleDES
            val expandedKey = expandKey(key)
            // Build key
            val keyFactoryProvider = SecretKeyFactory.getInstance("DESede")
            val TDESKeySpec = DESedeKeySpec(expandedKey.toByteArray())
            val securedKey = keyFactoryProvider.generateSecret(TDESKeySpec)

            // Prepare cipher for encryption
            val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
            // IV from key
            val IVBytes = keyBytes(key)

            cipher.init(Cipher.ENCRYPT_MODE, securedKey, IvParameterSpec(IVBytes))
            val b = cipher.doFinal(data.toByteArray())

            return ByteCodec.encode(b)
        } catch (e: Exception) {
            Logger2.e(e)
            return ""
        }
    }

    /**
     * Zero-pads keys shorter than 8 bytes and cuts longer ones, so the IV is always one 8-byte DES
     * block. For example, "ab" gives 97, 98 and six zeros.
     */
    private fun keyBytes(key: String): ByteArray {
        var keyBytes = key.toByteArray()
        if (keyBytes.size < 8) {
            keyBytes = keyBytes.copyOf(8)
        }
        return keyBytes.copyOfRange(0, 8)
    }

    /**
     * Each pass appends the decimal value of every byte of the reversed key, because append
     * receives a Byte, not a Char. For example, "ab" gains "9897" per pass and reaches 34
     * characters after eight passes.
     */
    private fun expandKey(key: String): String {
        val keyBuilder = StringBuffer(key)
        // An empty key adds nothing per pass, so it is not expanded
        while (keyBuilder.length < 32 && key.isNotEmpty()) {
            val keyBytes = StringBuilder(key).reverse().toString().toByteArray()
            for (keyBite in keyBytes) {
                keyBuilder.append(keyBite)
            }
        }
        return keyBuilder.toString()
    }

}

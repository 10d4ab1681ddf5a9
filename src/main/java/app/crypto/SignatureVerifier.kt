/*
 * Checks the store's signature of a purchase (SHA1withRSA over the purchase JSON, key and
 * signature in Base64). The code holds no public key of the store account, so publicKey is
 * empty and every purchase is refused: no key is made up here.
 */
package app.crypto

import android.text.TextUtils
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object SignatureVerifier {
    private const val KEY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /** The store account's public key; none ships with the code. */
    const val publicKey: String = ""

    fun verify(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false
        }
        return try {
            val key: PublicKey = KeyFactory.getInstance(KEY_ALGORITHM)
                .generatePublic(X509EncodedKeySpec(ByteCodec.decode(base64PublicKey)))
            Signature.getInstance(SIGNATURE_ALGORITHM).run {
                initVerify(key)
                update(signedData.toByteArray())
                verify(ByteCodec.decode(signature))
            }
        } catch (e: Exception) {
            false
        }
    }
}

package util

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID
import java.util.regex.Pattern

/** Name-based UUIDs (RFC 4122 version 5, SHA-1): the same namespace and name give the same id. */
object UuidGenerator {
    @JvmField
    val UUID_PATTERN: Pattern =
        Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

    /** RFC 4122's DNS namespace, used when no valid namespace is stored. */
    @JvmField
    val DEFAULT_NAMESPACE: UUID = UUID.fromString("6ba7b810-9dad-11d1-80b4-00c04fd430c8")

    @JvmStatic
    fun nameUuidFromNamespace(namespace: UUID, name: String): UUID {
        val digest = MessageDigest.getInstance("SHA-1")
        digest.update(
            ByteBuffer.allocate(16)
                .putLong(namespace.mostSignificantBits)
                .putLong(namespace.leastSignificantBits)
                .array()
        )
        val hash = digest.digest(name.toByteArray(Charsets.UTF_8))
        hash[6] = ((hash[6].toInt() and 0x0f) or 0x50).toByte()
        hash[8] = ((hash[8].toInt() and 0x3f) or 0x80).toByte()
        val buffer = ByteBuffer.wrap(hash, 0, 16)
        return UUID(buffer.long, buffer.long)
    }
}

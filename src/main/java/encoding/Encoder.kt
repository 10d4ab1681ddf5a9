/*
 * Defines the write side of serialization: a serializer receives this encoder and calls its
 * primitive, enum, inline and structure methods to emit a value. Nullable values go through
 * encodeNullableSerializableValue, which chooses between encodeNull and encodeNotNullMark.
 */
package encoding

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule

interface Encoder {
    /**
     * Does nothing by default; a format overrides it when it must mark that a non-null value
     * follows.
     */
    fun encodeNotNullMark() {}

    fun encodeNull()

    fun encodeBoolean(value: Boolean)

    fun encodeByte(value: Byte)

    fun encodeShort(value: Short)

    fun encodeInt(value: Int)

    fun encodeLong(value: Long)

    fun encodeFloat(value: Float)

    fun encodeDouble(value: Double)

    fun encodeChar(value: Char)

    fun encodeString(value: String)

    fun encodeInline(descriptor: SerialDescriptor): Encoder

    fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder

    /**
     * By default the size is ignored and a plain structure is opened.
     */
    fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder {
        return beginStructure(descriptor)
    }

    fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int)

    fun <T> encodeNullableSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        // A nullable descriptor means the serializer handles null itself; otherwise null becomes
        // encodeNull and a present value is preceded by encodeNotNullMark.
        if (serializer.descriptor.isNullable) {
            encodeSerializableValue(serializer, value)
        } else {
            if (value == null) encodeNull()
            else {
                encodeNotNullMark()
                encodeSerializableValue(serializer, value)
            }
        }
    }

    fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        // Control passes to the serializer, which calls back into this encoder's methods.
        serializer.serialize(this, value)
    }

    val serializersModule: SerializersModule

}

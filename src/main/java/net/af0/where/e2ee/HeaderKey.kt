/*
 * Wraps header key bytes as a RandomNonceKey. copyOf duplicates the array, and serialization uses
 * KeyBytesSerializer or its empty-as-null variant.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

@Serializable(with = HeaderKey.Serializer::class)
class HeaderKey(bytes: ByteArray) : RandomNonceKey(bytes) {
    override fun copyOf() = HeaderKey(bytes.copyOf())

    object NullableSerializer : EmptyAsNullSerializer<HeaderKey>(Serializer)
    object Serializer : KeyBytesSerializer<HeaderKey>("HeaderKey", ::HeaderKey)
}

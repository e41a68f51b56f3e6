/*
 * Supplies no-argument lambdas that return null for kind 0 and ProviderDefaults.fallback
 * otherwise; the two shared instances cover both cases.
 */
package app.sync

import kotlin.jvm.internal.Lambda

class EmptyProvider(
    arity: Int,
    val kind: Int,
) : Lambda<Any?>(arity), () -> Any? {
    override fun invoke(): Any? =
        when (kind) {
            0 -> null
            else -> ProviderDefaults.fallback
        }

    companion object {
        @JvmField
        val nullValue = EmptyProvider(0, 0)

        @JvmField
        val defaultValue = EmptyProvider(0, 1)
    }
}

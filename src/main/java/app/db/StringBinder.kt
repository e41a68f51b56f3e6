/*
 * Binds one string to the first parameter of a SqlStatement.
 */
package app.db

import sqldriver.SqlStatement

internal class StringBinder(
    private val value: String,
    private val kind: Int,
) : Function1<SqlStatement, Unit> {
    override fun invoke(it: SqlStatement) {
        // All three kinds bind at index 0, so kind never changes what is bound.
        when (kind) {
            0 -> { it.bindString(0, value)
                return
}
            1 -> { it.bindString(0, value)
                return
}
            else -> { it.bindString(0, value)
                return
 }
}
 }
}

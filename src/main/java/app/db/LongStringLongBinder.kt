/*
 * Binds two longs and a text into a SqlStatement, in an order that differs from the constructor.
 */
package app.db

import sqldriver.SqlStatement

internal class LongStringLongBinder(
    private val text: String,
    private val firstLong: Long,
    private val secondLong: Long,
) : Function1<SqlStatement, Unit> {
    /**
     * Placeholders get firstLong, then text, then secondLong, so callers must match the SQL order,
     * not the argument order.
     */
    override fun invoke(v: SqlStatement) {
        v.bindLong(0, firstLong)
        v.bindString(1, text)
        v.bindLong(2, secondLong)
    }
}

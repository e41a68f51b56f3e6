/*
 * Binds a row id at parameter 0 and a text at parameter 1 of a SqlStatement.
 */
package app.db

import sqldriver.SqlStatement

internal class LongStringBinder(
    private val rowId: Long,
    private val text: String,
) : Function1<SqlStatement, Unit> {
    override fun invoke(it: SqlStatement) {
        it.bindLong(0, rowId)
        it.bindString(1, text)
    }
}

/*
 * Holds a log tag and three file-name suffixes as constants.
 */
package app.work

object WorkDbPaths {
    val TAG: String = z1.t_2.f("WrkDbPathHelper")
    val SUFFIXES = arrayOf("-journal", "-shm", "-wal")
}

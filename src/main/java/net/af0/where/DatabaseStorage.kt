/*
 * Keeps the app's state in one SQLite database, which is created from a fixed list of CREATE TABLE
 * statements the first time it is opened. Every read and write here goes through writableDatabase,
 * which the helper opens lazily. String settings live in KeyValues: a parameterized query reads
 * them and INSERT OR REPLACE writes them. Callers build instances through the companion invoke,
 * since the constructor is private.
 */
package net.af0.where

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import net.af0.where.e2ee.RawKeyValueStorage

/** What the session and the stores keep: one SQLite database, plus string values by key. */
interface AppStorage : RawKeyValueStorage {
    /** The open database; E2eeStore keeps friends, pending invites and the outbox in it. */
    val database: SQLiteDatabase
}

/**
 * The app's database, "where.db". Its tables are the ones the queries of app/db/AppQueries.kt
 * name; KeyValues holds the string values of [getString] / [putString].
 */
class DatabaseStorage private constructor(context: Context) :
    SQLiteOpenHelper(context, "where.db", null, 1), AppStorage {

    /**
     * Each access asks SQLiteOpenHelper for the writable database, which opens the file on first
     * use and runs onCreate when no schema exists yet.
     */
    override val database: SQLiteDatabase get() = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {
        // Runs the statements in list order, so all six tables appear together on first creation.
        for (sql in SCHEMA) db.execSQL(sql)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Null when [key] was never written. */
    override fun getString(key: String): String? =
        database.rawQuery("SELECT value FROM KeyValues WHERE key = ?", arrayOf(key)).use {
            // key is the primary key, so at most one row matches; use closes the cursor on both
            // paths.
            if (it.moveToFirst()) it.getString(0) else null
        }

    override fun putString(key: String, value: String) {
        // A second write to the same key replaces the row, so only the latest value is kept.
        database.execSQL("INSERT OR REPLACE INTO KeyValues(key, value) VALUES (?, ?)", arrayOf(key, value))
    }

    companion object {
        /**
         * Lets outside code write DatabaseStorage(context) although the constructor is private;
         * each call builds a new helper.
         */
        operator fun invoke(context: Context): DatabaseStorage = DatabaseStorage(context)

        /**
         * Only onCreate runs these, and the version stays 1 while onUpgrade does nothing, so a
         * change here reaches only freshly created databases.
         */
        private val SCHEMA = listOf(
            """CREATE TABLE Friends(id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL,
                sessionBlob BLOB NOT NULL, isInitiator INTEGER NOT NULL, lastLat REAL, lastLng REAL,
                lastTs INTEGER, lastRecvTs INTEGER NOT NULL, isConfirmed INTEGER NOT NULL,
                lastSentTs INTEGER NOT NULL, lastPollTs INTEGER NOT NULL, sharingEnabled INTEGER NOT NULL,
                lastDecryptFailed INTEGER NOT NULL, version INTEGER NOT NULL,
                stationarySinceTs INTEGER, stoppedAtTs INTEGER)""",
            "CREATE TABLE PendingInvites(ekPub BLOB NOT NULL, invite TEXT NOT NULL)",
            """CREATE TABLE Outbox(msgId TEXT NOT NULL, friendId TEXT NOT NULL, token TEXT NOT NULL,
                payloadBlob BLOB NOT NULL, createdAt INTEGER NOT NULL)""",
            "CREATE TABLE DeviceBinding(id INTEGER NOT NULL PRIMARY KEY, marker TEXT NOT NULL)",
            "CREATE TABLE DiagnosticEvents(id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, message TEXT NOT NULL)",
            "CREATE TABLE KeyValues(key TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL)",
        )
    }
}

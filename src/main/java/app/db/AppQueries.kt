/*
 * Runs SQL statements over a SqlDriver and, after each write, tells observers which table changed.
 * Every write passes an identifier to driver.execute and the same number to notifyQueries, plus a
 * StatementDispatcher whose selector emits the affected table name. The dispatcher selector must
 * match the table, or listeners on the wrong table refresh.
 */
package app.db

import sqldriver.SqlDriver
import sqlquery.QueryFactory
import sqlruntime.BaseQueries

internal class AppQueries(driver: SqlDriver) : BaseQueries(driver) {

  /**
   * Builds a query watching the Friends table, keyed 1_819_180_744, whose rows FriendRowMapper
   * turns into results.
   */
  fun selectAllFriends() = QueryFactory.create(1_819_180_744, arrayOf("Friends"), driver, "Friends.sq", "getAllFriends",
    "SELECT Friends.id, Friends.name, Friends.sessionBlob, Friends.isInitiator, Friends.lastLat, Friends.lastLng, Friends.lastTs, Friends.lastRecvTs, Friends.isConfirmed, Friends.lastSentTs, Friends.lastPollTs, Friends.sharingEnabled, Friends.lastDecryptFailed, Friends.version, Friends.stationarySinceTs, Friends.stoppedAtTs FROM Friends",
    QueryActions(3, FriendRowMapper()))

  fun deletePendingInvite(ekPub: ByteArray) {
    driver.execute(296_704_670, "DELETE FROM PendingInvites WHERE ekPub = ?",  QueryActions(4,ekPub))
    // Selector 11 makes the dispatcher emit "PendingInvites", so queries on that table rerun.
    notifyQueries(296_704_670, StatementDispatcher(11))
  }

  /**
   * The row id is fixed at 0, so INSERT OR REPLACE keeps at most one binding row and overwrites
   * it.
   */
  fun replaceDeviceBinding(marker: String) {
    driver.execute(
      identifier = _Members.REPLACEDeviceBinding,
      sql = "INSERT OR REPLACE INTO DeviceBinding(id, marker) VALUES (0, ?)",
      binders = StringBinder(marker, 0)
    )
    // Same number as _Members.REPLACEDeviceBinding; selector 0 emits "DeviceBinding".
    notifyQueries(-1_367_246_816, StatementDispatcher(0))
  }
  /**
   * Selector 12 in the notify step emits "Outbox".
   */
  fun deleteOutboxForFriend(friendId: String) {
    driver.execute(346_097_892, "DELETE FROM Outbox WHERE friendId = ?", StringBinder(friendId, 2))
    notifyQueries(346_097_892, StatementDispatcher(12))
  }
  /**
   * OutboxWriter gets the values in the same order as the column list in the INSERT.
   */
  fun insertOutbox(
    msgId: String,
    friendId: String,
    token: String,
    payloadBlob: ByteArray,
    createdAt: Long,
  ) {
    driver.execute(
      identifier = _Members.INSERTOutbox,
      sql = """
            INSERT INTO Outbox(msgId, friendId, token, payloadBlob, createdAt)
            VALUES (?, ?, ?, ?, ?)
            """.trimIndent(),
      binders = OutboxWriter(
        msgId,
        friendId,
        token,
        payloadBlob,
        createdAt
      ),

    )
    // Matches _Members.INSERTOutbox; selector 13 emits "Outbox".
    notifyQueries(556_350_082, StatementDispatcher(13))
  }

  /**
   * Named identifiers for statements passed by name; their values must equal the numbers given to
   * notifyQueries.
   */
  private object _Members {
    const val REPLACEDeviceBinding: Int = -1_367_246_816
    const val INSERTOutbox: Int = 556_350_082
  }
}

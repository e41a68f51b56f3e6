package net.af0.where.e2ee

// What the caller must do with the stored friend entry.
sealed class PersistenceAction {
    // Store the given entry.
    data class Update(val entry: FriendEntry) : PersistenceAction()

    // Delete the entry.
    object Delete : PersistenceAction()

    // Delete the entry but keep its queued outbox.
    object DeleteKeepingOutbox : PersistenceAction()

    // Leave the entry untouched.
    object None : PersistenceAction()
}

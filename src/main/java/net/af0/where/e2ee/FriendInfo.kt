/*
 * Aliases that let the screens use FriendEntry and PendingInviteView under other names.
 */
package net.af0.where.e2ee

/** The screens' names for the stored friend and the pending-invite view. */
typealias FriendInfo = FriendEntry
typealias PendingInviteInfo = PendingInviteView

/*
 * Maps each stored pending invite to its view form, keeping order.
 */
package net.af0.where.e2ee

suspend fun listPendingInvites(scope: E2eeStore.MetadataScope): List<PendingInviteView> =
    scope.pendingInvites.map { it.toView() }

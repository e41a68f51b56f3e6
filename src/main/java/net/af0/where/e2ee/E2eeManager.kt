package net.af0.where.e2ee

/**
 * Sorting the hex strings gives both sides the same id, e.g. "ab:cd" whichever order they are
 * passed in.
 */
fun canonicalId(aliceFp: Fingerprint, bobFp: Fingerprint): String =
  if (aliceFp.toHex() < bobFp.toHex()) "${aliceFp.toHex()}:${bobFp.toHex()}"
  else "${bobFp.toHex()}:${aliceFp.toHex()}"

fun PendingInvite.toView(): PendingInviteView =
  PendingInviteView(qrPayload, createdAt, exportedAt)

package net.af0.where;

import b.k_2;

/**
 * Declares no members of its own, so it behaves exactly as its superclass.
 */
public final class TestActivity extends k_2 {
}

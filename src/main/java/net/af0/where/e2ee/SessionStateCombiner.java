/*
 * Holds a SessionState. When invoked with two l_2 values, it passes them along with that state to
 * E2eeProtocol.combineSessionState and returns the result.
 */
package net.af0.where.e2ee;

import D3.l_2;

import T3.f_2;

public final class SessionStateCombiner implements f_2 {
    public final SessionState sessionState;

    public SessionStateCombiner(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Arguments that are not l_2 fail these casts with ClassCastException.
        l_2 mineNext = (l_2) obj;
        l_2 theirsNext = (l_2) obj2;
        SessionState sessionState = this.sessionState;
        return E2eeProtocol.combineSessionState(sessionState, mineNext, theirsNext);
    }
}

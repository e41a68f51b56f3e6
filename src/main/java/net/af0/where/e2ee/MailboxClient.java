package net.af0.where.e2ee;

import D3.C_2;

import I3.d_2;

import java.util.List;

public interface MailboxClient {
    Object post(String mailboxID, String sessionID, MailboxPayload payload, d_2 continuation);

    Object poll(String mailboxID, String sessionID, d_2 continuation);

    Object ackId(String mailboxID, String sessionID, String serverMsgId, d_2 continuation);

    /**
     * Acknowledges several server message IDs in one call.
     */
    Object ackIds(String mailboxID, String sessionID, List<String> list, d_2 continuation);

    // Default acknowledgements do nothing.
    final class DefaultImpls {
        /**
         * The defaults return C_2.a at once without contacting the server; an implementation that
         * needs acknowledgement must override both.
         */
        public static Object ackId(MailboxClient mailboxClient, String mailboxID, String sessionID, String serverMsgId, d_2 continuation) {
            return C_2.a;
        }

        public static Object ackIds(MailboxClient mailboxClient, String mailboxID, String sessionID, List<String> list, d_2 continuation) {
            return C_2.a;
        }
    }
}

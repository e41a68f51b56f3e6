package app.location;

import net.af0.where.e2ee.ConnectionStatus;

/**
 * Takes the outcome of each send: the status on success, the failure otherwise.
 */
public interface SharingSink {
    void reportStatus(ConnectionStatus status);

    void reportFailure(Throwable failure);
}

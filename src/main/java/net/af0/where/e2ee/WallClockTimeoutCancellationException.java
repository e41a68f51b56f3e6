/*
 * CancellationException with a fixed wall-clock timeout message, so any catch for
 * CancellationException also catches it.
 */
package net.af0.where.e2ee;

import java.util.concurrent.CancellationException;

public final class WallClockTimeoutCancellationException extends CancellationException {
    public WallClockTimeoutCancellationException() {
        super("Wall-clock timeout exceeded");
    }
}

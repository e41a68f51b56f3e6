/*
 * Abstracts the clock: current time in milliseconds or seconds, and formatting of epoch millis.
 */
package net.af0.where.e2ee;

public interface TimeProvider {
    long currentTimeMillis();

    long currentTimeSeconds();

    String formatLocalTime(long epochMillis);
}

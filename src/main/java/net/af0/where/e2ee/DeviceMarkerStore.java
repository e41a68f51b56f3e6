/*
 * Contract for reading and writing one String marker value.
 */
package net.af0.where.e2ee;

public interface DeviceMarkerStore {
    String readMarker();

    void writeMarker(String marker);
}

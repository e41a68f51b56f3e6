/*
 * Contract for storing and reading String values by String key.
 */
package net.af0.where.e2ee;

public interface RawKeyValueStorage {
    String getString(String key);

    void putString(String key, String value);
}

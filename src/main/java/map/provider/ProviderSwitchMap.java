/*
 * Maps each MapProvider ordinal to a fixed number: Mapbox 1, MapTiler 2, MapLibre 3, and 0 for any
 * other constant. The array is sized by values().length, so every ordinal is a valid index.
 */
package map.provider;

import maps.MapProvider;

public abstract class ProviderSwitchMap {
    public static final int[] $SwitchMap$maps$MapProvider = new int[MapProvider.values().length];

    static {
        // Each entry has its own try, so a constant missing at run time throws NoSuchFieldError,
        // leaves its slot at 0 and does not skip the entries after it.
        try {
            $SwitchMap$maps$MapProvider[MapProvider.Mapbox.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$maps$MapProvider[MapProvider.MapTiler.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$maps$MapProvider[MapProvider.MapLibre.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}

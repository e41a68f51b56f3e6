/*
 * Collector callback for LocationService that reacts to three flows, picked by kind: kinds 0 and 1
 * receive lists and only call syncState, and any other kind receives a sharing flag. When that
 * flag is false the publisher's send state is cleared and rescheduled. For every flag value the
 * notification with id 1 is rebuilt and posted again, and syncState runs last.
 */
package app.location;

import android.app.NotificationManager;

import java.util.List;

import net.af0.where.LocationService;

import service.LocationServiceCompanion;

public final class LocationServiceCallback implements h4.g_2 {
    public final int kind;
    public final LocationService service;

    private final Object onSharingChanged(boolean z, I3.d_2 continuation) {
        LocationService locationService = this.service;
        // Only turning sharing off touches the publisher; a true value goes straight to the
        // notification refresh and leaves lastLocation, pendingLocation and the timing fields as
        // they were.
        if (!z) {
            // Reset the publisher's state when sharing is turned off
            LocationPublisher publisher = locationService.getPublisher();
            // The reset runs before notify and syncState, so both see the cleared fields;
            // generation is incremented rather than reset, so its value after the call never
            // equals its value before.
            publisher.generation++;
            publisher.lastLocation = null;
            publisher.pendingLocation = null;
            publisher.hasSent = false;
            publisher.forceSend = false;
            publisher.lastSentTime = 0L;
            publisher.sending = false;
            publisher.reschedule();
        }
        LocationServiceCompanion locationServiceCompanion = LocationService.Companion;
        // Id 1 is reused, so this replaces the posted notification instead of adding another one.
        locationService.getSystemService(NotificationManager.class).notify(1, locationService.buildNotification());
        locationService.syncState();
        return D3.C_2.a;
    }

    private final Object onFirstListChanged(List list, I3.d_2 continuation) {
        LocationServiceCompanion locationServiceCompanion = LocationService.Companion;
        this.service.syncState();
        return D3.C_2.a;
    }

    private final Object onSecondListChanged(List list, I3.d_2 continuation) {
        LocationServiceCompanion locationServiceCompanion = LocationService.Companion;
        this.service.syncState();
        return D3.C_2.a;
    }

    public LocationServiceCallback(LocationService locationService, int i) {
        this.kind = i;
        this.service = locationService;
    }

    @Override
    public final Object c(Object obj, I3.d_2 continuation) {
        switch (this.kind) {
            case 0:
                return onFirstListChanged((List) obj, continuation);
            case 1:
                return onSecondListChanged((List) obj, continuation);
            default:
                return onSharingChanged(((Boolean) obj).booleanValue(), continuation);
        }
    }
}

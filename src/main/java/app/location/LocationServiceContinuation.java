/*
 * Continuation frame for LocationService.runPublishing: invokeSuspend saves the resumed value in
 * result, sets the top bit of label and re-enters runPublishing with this same object.
 */
package app.location;

import net.af0.where.LocationService;

public final class LocationServiceContinuation extends K3.c_2 {
    public Object result;
    public int label;
    public final LocationService service;

    public LocationServiceContinuation(LocationService locationService, K3.c_2 continuationImpl) {
        super(continuationImpl);
        this.service = locationService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.runPublishing(this);
    }
}

/*
 * Passes the text of a connection error to D.R1_2.b. invoke casts its first argument to G.p_2 and
 * calls O() instead when the low two bits of the second argument are 2 and A() returns true;
 * otherwise it resolves the error message against the captured Context.
 */
package app.location;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import net.af0.where.e2ee.ConnectionStatus;

public final class ConnectionErrorDialog implements Function2 {
    public final Context $context;
    public final ConnectionStatus $status;

    public ConnectionErrorDialog(ConnectionStatus connectionStatus, Context context) {
        this.$status = connectionStatus;
        this.$context = context;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        G.p_2 composer = (G.p_2) obj;
        // For example, flags 6 give 6 & 3 = 2 and may take the O() branch, while flags 3 or 7
        // always reach the D.R1_2.b call.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.A()) {
            composer.O();
        } else {
            // The cast to ConnectionStatus.Error happens only here, at invoke time, so an instance
            // built with any other ConnectionStatus subtype fails with ClassCastException when
            // this branch runs.
            D.R1_2.b(((ConnectionStatus.Error) this.$status).getMessage().a(this.$context), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
        }
        return Unit.INSTANCE;
    }
}

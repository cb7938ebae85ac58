/*
 * Handles completion of a Void task for CastRemoteDisplayLocalService by passing the service a
 * message that depends on whether the task succeeded. It then always calls a further service
 * method with null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzad implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService zzco;

    zzad(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zzco = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$23200(this.zzco, "remote display stopped");
        } else {
            CastRemoteDisplayLocalService.access$23200(this.zzco, "Unable to stop the remote display, result unsuccessful");
            // On failure, the session error callback is called with status 2202, but only if zzby
            // currently returns callbacks.
            if (this.zzco.zzby.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.zzco.zzby.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        }
        // This runs after both success and failure.
        CastRemoteDisplayLocalService.access$47800(this.zzco, null);
    }
}

/*
 * Holds a CastRemoteDisplayLocalService and its NotificationSettings so that, when run, it can
 * pass both to a static method on that service.
 */
package com.google.android.gms.cast;

final class zzac implements Runnable {
    private final CastRemoteDisplayLocalService zzco;
    private final CastRemoteDisplayLocalService.NotificationSettings zzcs;

    zzac(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.zzco = castRemoteDisplayLocalService;
        this.zzcs = notificationSettings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$38400(this.zzco, this.zzcs);
    }
}

// Stand-in for the Google PAL SDK's NonceLoader (com.google.ads.interactivemedia.pal), which no
// registry serves: builds the nonce manager for a request and hands it over through a Task.
package com.google.ads.interactivemedia.pal

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class NonceLoader(context: Context, val consentSettings: ConsentSettings) {
    fun loadNonceManager(request: NonceRequest): Task<NonceManager> = Tasks.forResult(NonceManager(request))

    fun release() {}
}

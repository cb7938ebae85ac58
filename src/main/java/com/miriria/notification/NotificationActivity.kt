/*
 * The notification screen sets the root of a view-binding-inflated layout as its content. It
 * registers with ActivityRegistry in onCreate and unregisters in onDestroy.
 */
package com.miriria.notification

import android.os.Bundle

import base.AppBaseActivity
import util.ActivityRegistry
import databinding.NotificationBinding

class NotificationActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(NotificationBinding.inflate(layoutInflater).root)

        ActivityRegistry.add(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.remove(this)
    }
}

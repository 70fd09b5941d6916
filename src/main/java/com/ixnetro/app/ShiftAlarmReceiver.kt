/*
 * Turns a shift alarm broadcast into a notification by passing its title, body and id extras to
 * ShiftAlarms.show.
 */
package com.ixnetro.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Alarm receiver: fires the per-shift notification. */
class ShiftAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored; missing extras fall back to a fixed title,
        // an empty body and id 1.
        if (intent.action != ShiftAlarms.ACTION) return
        ShiftAlarms.show(
            context,
            intent.getStringExtra("title") ?: "شفت",
            intent.getStringExtra("body") ?: "",
            intent.getIntExtra("id", 1),
        )
    }
}

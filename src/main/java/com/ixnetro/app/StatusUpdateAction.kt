/*
 * Captures a flag, a key, two mutable maps and a callback, and passes them unchanged to
 * updateStatusMaps on each invoke.
 */
package com.ixnetro.app

internal class StatusUpdateAction(
    private val enabled: Boolean,
    private val off: MutableMap<String, Any>,
    private val key: String,
    private val overrides: MutableMap<String, Any>,
    private val onDone: () -> Unit
) : () -> Unit {
    override fun invoke(): Unit = updateStatusMaps(
        enabled,
        off,
        key,
        overrides,
        onDone
    )
}

package com.ixnetro.app

/** مخرجات عملية المزامنة مع الدرايف. */
data class SyncOutcome(
    val pulled: Boolean,            // نسخت من الدرايف لجهازك
    val pushed: Boolean,            // رفعت نسختك للدرايف
    val remoteUpdatedAt: Long,
    val message: String
)

package com.ixnetro.app

/** حالة واجهة المزامنة. */
data class SyncUi(
    val email: String?,
    val lastSync: Long,
    val msg: String,
    val busy: Boolean
)

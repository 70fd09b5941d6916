package com.ixnetro.app

// A job: its colour as ARGB, its pay and how the pay counts ("shift", "hour" or "package"), and
// the hours one shift is paid for.
data class Job(
    val id: String,
    val name: String,
    val color: Long,
    val pay: Double,
    val payMode: String,
    val baseHours: Double,
)

package com.ixnetro.app

// A shift: a job name and one time range.
data class Shift(
    val job: String,              // job name
    val start: Int, val end: Int,
    val pay: Double? = null,
)

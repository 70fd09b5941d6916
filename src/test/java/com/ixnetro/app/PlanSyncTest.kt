/*
 * Checks planSync, which decides whether to pull, push or report a conflict. It works from whether
 * the Drive file exists, the timestamps and data flags of both sides, and the time of the last
 * sync.
 */
package com.ixnetro.app

import org.junit.Assert.assertEquals
import org.junit.Test

class PlanSyncTest {
    // pull, push, conflict
    private fun plan(exists: Boolean, remoteAt: Long, remoteData: Boolean, localAt: Long, localData: Boolean, last: Long) =
        planSync(exists, remoteAt, remoteData, localAt, localData, last).let { listOf(it.pull, it.push, it.conflict) }

    @Test
    fun withoutADriveFileLocalDataIsPushed() {
        assertEquals(listOf(false, true, false), plan(false, 0, false, 5, true, 0))
        assertEquals(listOf(false, false, false), plan(false, 0, false, 5, false, 0))
    }

    @Test
    fun anEmptySideTakesTheOtherWhateverTheTimes() {
        assertEquals(listOf(false, true, false), plan(true, 99, false, 1, true, 0))
        assertEquals(listOf(true, false, false), plan(true, 1, true, 99, false, 0))
        assertEquals(listOf(false, false, false), plan(true, 5, false, 5, false, 0))
    }

    @Test
    fun theSideChangedSinceTheLastSyncWins() {
        // Remote 20 and local 10 against a last sync at 10: only the remote side is newer, so it
        // is pulled with no conflict.
        assertEquals(listOf(true, false, false), plan(true, 20, true, 10, true, 10))
        assertEquals(listOf(false, true, false), plan(true, 10, true, 20, true, 10))
        assertEquals(listOf(false, false, false), plan(true, 10, true, 10, true, 10))
    }

    @Test
    fun bothChangedIsAConflictThatTheNewerWinsAndATiePushes() {
        assertEquals(listOf(true, false, true), plan(true, 30, true, 20, true, 10))
        assertEquals(listOf(false, true, true), plan(true, 20, true, 30, true, 10))
        // Both sides changed after 10 and their times are equal, so the tie goes to the local
        // side.
        assertEquals(listOf(false, true, true), plan(true, 20, true, 20, true, 10))
    }
}

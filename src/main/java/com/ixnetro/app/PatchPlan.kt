/*
 * A published binary patch (PatchSpec) and the rules for using one: choose takes the smallest
 * patch made from the installed version and its exact APK bytes that is smaller than the full APK;
 * sha256Of and verify hash and check a file as Updater does.
 */
package com.ixnetro.app

import java.io.File

data class PatchSpec(val from: Long, val fromSha256: String, val url: String, val size: Long, val sha256: String)

object PatchPlan {
    fun choose(installedVersionCode: Long, installedSha256: String, patches: List<PatchSpec>, fullSize: Long): PatchSpec? =
        patches.filter { it.from == installedVersionCode && it.fromSha256 == installedSha256.lowercase() && it.sha256.isNotEmpty() }
            .filter { it.size > 0 && (fullSize <= 0 || it.size < fullSize) }
            .minByOrNull { it.size }

    fun sha256Of(f: File): String = Updater.sha256(f)

    fun verify(f: File, size: Long, sha256: String): Boolean = Updater.matches(f, size, sha256)
}

/*
 * Decides from the timestamps and emptiness of the Drive copy and the phone copy whether a sync
 * pulls, pushes or does nothing, and flags a conflict when both changed since the last sync.
 */
package com.ixnetro.app

const val WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

const val DRIVE_SCOPE = "https://www.googleapis.com/auth/drive.appdata"

const val SYNC_FILE = "ixnetro.json"

/**
 * قرار اتجاه المزامنة بين الدرايف والتليفون.
 * [lastSyncAt] = وقت آخر مزامنة؛ أي طرف وقته بعده يبقى اتعدّل من ساعتها.
 *  - مفيش ملف على الدرايف = ارفع لو التليفون فيه بيانات، وإلا مفيش حاجة.
 *  - طرف فاضي والتاني فيه بيانات = انقل من اللي فيه بيانات.
 *  - الطرفين اتعدّلوا = تعارض، والأحدث هو اللي بيكسب.
 *  - طرف واحد بس اتعدّل = انقل منه.
 */
fun planSync(
    remoteExists: Boolean,
    remoteAt: Long,
    remoteHasData: Boolean,
    localAt: Long,
    localHasData: Boolean,
    lastSyncAt: Long
): SyncPlan {
    // Without a remote file the timestamps are ignored, and local data alone picks upload or idle.
    if (!remoteExists) return if (localHasData)
        SyncPlan(false, true, false, "أول مزامنة: مفيش نسخة على الدرايف، هرفع نسختك")
    else SyncPlan(false, false, false, "مفيش حاجة تترفع ولا تتنزّل")

    // Emptiness outranks time: a side with data wins over an empty one regardless of stamps.
    if (!remoteHasData && localHasData) return SyncPlan(false, true, false, "نسخة الدرايف فاضية، هرفع نسختك")
    if (remoteHasData && !localHasData) return SyncPlan(true, false, false, "هجيب نسخة الدرايف")
    if (!remoteHasData && !localHasData) return SyncPlan(false, false, false, "مفيش بيانات على الجهتين")

    // Strictly greater: a stamp equal to lastSyncAt counts as unchanged.
    val remoteChanged = remoteAt > lastSyncAt
    val localChanged = localAt > lastSyncAt

    return when {
        // A tie between remoteAt and localAt pushes, since only a strictly newer Drive copy pulls.
        remoteChanged && localChanged -> if (remoteAt > localAt)
            SyncPlan(true, false, true, "الدرايف أحدث — هجيب نسخته (وفيه نسخة محفوظة للأمان)")
        else SyncPlan(false, true, true, "التليفون أحدث — هرفع نسختك فوق نسخة الدرايف")
        remoteChanged -> SyncPlan(true, false, false, "الدرايف اتغير — هجيب أحدث نسخة")
        localChanged  -> SyncPlan(false, true, false, "فيه تعديلات على التليفون — هرفعها")
        else          -> SyncPlan(false, false, false, "متزامن بالفعل")
    }
}

/*
 * Carries a sync decision; nothing means neither pull nor push is planned.
 */
package com.ixnetro.app

/** قرار المزامنة: تنزيل، رفع، وهل فيه تعارض بين الطرفين. */
data class SyncPlan(val pull: Boolean, val push: Boolean, val conflict: Boolean, val reason: String) {
    val nothing get() = !pull && !push
}

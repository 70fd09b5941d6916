/*
 * Lets a Compose DisposableEffect return this object, so the observer is detached when the effect
 * leaves composition or restarts with new keys.
 */
package com.ixnetro.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// يزيل المراقب من دورة الحياة عند التخلص من التأثير
class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/*
 * Shows a full-screen launch overlay that brings a badge, a mark image and a line of text into
 * view one after another, holds briefly, fades the whole overlay out and then stops drawing it.
 * reduceMotion reads the system animator duration scale. When that scale is zero, every piece
 * starts fully shown and the overlay just vanishes after a fixed pause. A single LaunchedEffect
 * drives four Animatable values in order, the graphics layers read those values while drawing, and
 * the visible flag ends the overlay.
 */
package com.ixnetro.app

import android.content.Context
import android.provider.Settings
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Suppress("DEPRECATION")
fun reduceMotion(ctx: Context): Boolean = runCatching {
    // A scale of exactly 0 means animations are off. A missing setting defaults to 1, and any
    // failure reading it falls back to false, so both of those cases count as motion allowed.
    Settings.Global.getFloat(ctx.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
}.getOrDefault(false)

/** Launch overlay: the badge and mark bloom into place, then the screen
 *  fades away. Sits on top of the app and swallows touches while shown. */
@Composable
fun SplashOverlay() {
    val ctx = LocalContext.current
    // Keyed on the context, so the setting is read once instead of on every recomposition.
    val reduce = remember(ctx) { reduceMotion(ctx) }
    var visible by remember { mutableStateOf(true) }
    // Starting at 1 under reduced motion draws the element at full size and opacity without any
    // animation running.
    val badge = remember { Animatable(if (reduce) 1f else 0f) }
    val mark = remember { Animatable(if (reduce) 1f else 0f) }
    val word = remember { Animatable(if (reduce) 1f else 0f) }
    // Multiplies the alpha of the whole overlay; it stays at 1 until the final fade.
    val dim = remember { Animatable(1f) }

    // The Unit key runs the sequence once, and each animateTo suspends until it finishes, so the
    // steps run in order: 300 + 360 + 240 ms of build, a 240 ms hold and a 220 ms fade, about 1.36
    // s in all.
    LaunchedEffect(Unit) {
        if (reduce) { delay(1100); visible = false; return@LaunchedEffect }
        // bloom the badge and assemble the logo
        badge.animateTo(1f, tween(300, easing = LinearEasing))
        mark.animateTo(1f, tween(360, easing = LinearEasing))
        word.animateTo(1f, tween(240, easing = LinearEasing))
        delay(240)
        dim.animateTo(0f, tween(220, easing = LinearEasing))
        visible = false
    }
    // Once hidden, nothing is emitted, so the app underneath is no longer covered or blocked.
    if (!visible) return

    // The empty clickable with null indication consumes taps without a ripple, keeping them from
    // reaching the app below.
    Box(
        Modifier.fillMaxSize()
            .graphicsLayer { alpha = dim.value }
            .background(bg)
            .clickable(remember { MutableInteractionSource() }, null) {},
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                Modifier.size(116.dp)
                    .graphicsLayer {
                        alpha = badge.value
                        // Scale grows from 0.86 to 1 as badge goes from 0 to 1; halfway through,
                        // at 0.5, it is 0.93.
                        val s = 0.86f + 0.14f * badge.value
                        scaleX = s; scaleY = s
                    }
                    .background(plate, RoundedCornerShape(30.dp)),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painterResource(R.drawable.ixnetro_mark), null,
                    Modifier.size(72.dp).graphicsLayer {
                        alpha = mark.value
                        // The mark grows more subtly, from 0.94 to 1.
                        val s = 0.94f + 0.06f * mark.value
                        scaleX = s; scaleY = s
                    }
                )
            }
            Spacer(Modifier.height(18.dp))
            Text(
                "اذكر الله",
                Modifier.graphicsLayer { alpha = word.value },
                color = green, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                fontFamily = plex, letterSpacing = 0.3.sp
            )
        }
    }
}

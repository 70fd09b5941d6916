/*
 * The app's colours and font. Those that res/values/colors.xml holds are read from it; chipOf and
 * onChipOf give a job chip's fill and a readable text colour on it.
 */
package com.ixnetro.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

val green: Color @Composable get() = colorResource(R.color.dialog_accent)
val ink: Color @Composable get() = colorResource(R.color.dialog_ink)
val mut: Color @Composable get() = colorResource(R.color.dialog_mut)
val line: Color @Composable get() = colorResource(R.color.dialog_line)
val card: Color @Composable get() = colorResource(R.color.dialog_card)
val bg: Color @Composable get() = colorResource(R.color.splash_bg)
val orange = Color(0xFFC8702A)
val soft = Color(0xFFEFF3F1)
val plate = Color(0xFFE4EFEA)
val onAccent = Color.White

val plex = FontFamily(Font(R.font.plex_regular), Font(R.font.plex_bold, FontWeight.Bold))

fun chipOf(color: Long) = Color(color)
fun onChipOf(color: Long) = if (Color(color).luminance() > 0.5f) Color(0xFF1F2A27) else Color.White

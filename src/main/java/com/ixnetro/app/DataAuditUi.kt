/*
 * Renders a read-only screen for a DataAudit.Report, plus a status-to-color helper used by its
 * item cards. It shows a summary card driven by report.allOk and report.headline(). Each entry in
 * report.items gets a numbered card with a status dot, label, count and, for non-OK items, a
 * detail line. The plain-text report is built once per composition from the app name, the given
 * version and today's date. It is copied to the system clipboard only when the user presses the
 * copy button.
 */
package com.ixnetro.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

// لون الحالة: أخضر للسليم، برتقالي للتحذير، أحمر للمشكلة.
@Composable
fun auditColor(s: DataAudit.Status) = when (s) {
    // Exhaustive over the three statuses, so adding a new Status value will fail to compile until
    // it gets a color here; BAD is the only one with a literal color instead of a shared palette
    // value.
    DataAudit.Status.OK -> green
    DataAudit.Status.WARN -> orange
    DataAudit.Status.BAD -> Color(0xFFB42318)
}

/* شاشة «فحص البيانات» — كارت لكل فحص + زرار «انسخ التقرير» بالآخر. */
@Composable
fun DataAuditScreen(ctx: Context, report: DataAudit.Report, version: String, onBack: () -> Unit) {
    // Both values are recomputed on every recomposition; the button's onClick captures this
    // reportText, so the copied text always carries the date and version from the most recent
    // composition.
    val today = LocalDate.now()
    val reportText = report.toText("شيفاتي", version, today)

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(10.dp))

        // رأس: سهم رجوع أخضر + عنوان.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // clickable comes before padding, so the 6dp horizontal padding falls inside the tap
            // area and enlarges the touch target around the single arrow glyph.
            Text("‹", modifier = Modifier
                .clickable { onBack() }
                .padding(horizontal = 6.dp), color = green, fontSize = 26.sp)
            Spacer(Modifier.width(2.dp))
            // weight(1f) lets the title column take all the width left after the arrow and spacer,
            // so long subtitles wrap instead of pushing the row wider.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("فحص البيانات", color = ink, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = plex)
                Text("بيتأكد إن الشفتات والفلوس والتنبيهات مظبوطة", color = mut, fontSize = 12.sp, fontFamily = plex)
            }
        }

        Spacer(Modifier.height(14.dp))

        // كارت الخلاصة الكبير
        val allOk = report.allOk
        // Uses the same light tint as an OK item's badge, so an all-clear summary visually matches
        // the per-item OK chips.
        val headBg = if (allOk) plate else soft
        Box(Modifier
            .fillMaxWidth()
            .background(headBg, RoundedCornerShape(16.dp))
            .border(1.dp, line, RoundedCornerShape(16.dp))
            .padding(14.dp)
        ) {
            Column {
                Text(report.headline(), color = if (allOk) green else ink, fontSize = 15.sp,
                    fontWeight = FontWeight.Bold, fontFamily = plex)
                // The extra hint line appears only when at least one check is not OK, as reported
                // by report.allOk.
                if (!allOk) {
                    Spacer(Modifier.height(3.dp))
                    Text("البنود اللي تحت محتاجة نظرة. افتحها واحدة واحدة.",
                        color = mut, fontSize = 11.5.sp, fontFamily = plex)
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // بنود الفحص: كارت لكل بند.
        report.items.forEachIndexed { idx, it: DataAudit.Item ->
            val c = auditColor(it.status)
            // The first padding(vertical) sits outside the background, so it spaces cards 3dp
            // apart without coloring the gap; the final padding(12dp) is inside the border and
            // pads the content.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp)
                    .background(card, RoundedCornerShape(14.dp))
                    .border(1.dp, line, RoundedCornerShape(14.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(7.dp).background(c, CircleShape))
                    Spacer(Modifier.width(7.dp))
                    // forEachIndexed is zero-based, so the first item shows as "1. title", the
                    // second as "2. title", and so on.
                    Text(
                        "${idx + 1}. ${it.title}", modifier = Modifier.weight(1f),
                        color = ink, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = plex,
                    )
                    // خلفية الشريحة: فاتحة للسليم و soft للباقي.
                    val badgeBg = if (it.status == DataAudit.Status.OK) plate else soft
                    // The status chip draws its label in the same color as the dot, on a tint that
                    // is only light for OK.
                    Box(
                        modifier = Modifier
                            .background(badgeBg, RoundedCornerShape(8.dp))
                            .padding(horizontal = 7.dp, vertical = 3.dp),
                    ) {
                        Text(it.status.label, color = c, fontSize = 10.5.sp, fontWeight = FontWeight.Bold, fontFamily = plex)
                    }
                    Spacer(Modifier.width(6.dp))
                    // The count is shown for every item regardless of status, to the right of the
                    // chip.
                    Text(
                        "${it.count}", color = mut, fontSize = 12.sp,
                        fontWeight = FontWeight.Bold, fontFamily = plex,
                    )
                }
                // الشرح بيظهر بس لو فيه ملاحظة (OK مش محتاج شرح).
                if (it.status != DataAudit.Status.OK) {
                    Spacer(Modifier.height(5.dp))
                    // Only WARN and BAD items reach this line, so an OK item's detail text is
                    // never displayed.
                    Text(it.detail, color = ink, fontSize = 11.5.sp, fontFamily = plex, lineHeight = 17.sp)
                }
            }
        }

        Spacer(Modifier.height(14.dp))

        // ملاحظة للمستخدم إن الفحص بيقرا بس ومش بيبعت حاجة.
        Text(
            "الفحص بيقرا البيانات المحفوظة على الجهاز بس — مش بيغيّر أي حاجة، ومفيش حاجة بتطلع من الموبايل غير لما تدوس «انسخ التقرير».",
            color = mut, fontSize = 11.sp, fontFamily = plex, lineHeight = 16.sp,
        )

        // The copy button below fetches ClipboardManager through the passed Context, sets a
        // plain-text clip labelled with the app and screen name, then shows a short Toast as
        // confirmation.
        Spacer(Modifier.height(10.dp))

        // زرار «انسخ التقرير» — ينسخ نص التقرير للحافظة.
        Button(
            onClick = {
                val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("شيفاتي — فحص البيانات", reportText))
                Toast.makeText(ctx, "اتنسخ التقرير", Toast.LENGTH_SHORT).show()
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = green, contentColor = onAccent),
        ) { Text("انسخ التقرير", fontWeight = FontWeight.Bold, fontSize = 14.sp) }
        Spacer(Modifier.height(8.dp))
        Text(
            "التقرير من غير أي أسماء وظايف ولا مبالغ — أعداد وحالات بس.",
            modifier = Modifier.fillMaxWidth(),
            color = mut, fontSize = 10.5.sp, fontFamily = plex, textAlign = TextAlign.Center,
        )

        // Adds 130dp of empty scrollable space after the footnote, so the last text can be
        // scrolled well clear of the screen's bottom edge.
        Spacer(Modifier.height(130.dp))
    }
}

/*
 * Draws one chip in a row of job chips, chosen by an index into jobs. The chip is highlighted when
 * its id equals the id read through selectedJobIdOf(jobDelegate), and a tap writes the job's id
 * back through selectJobId.
 */
package com.ixnetro.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PatternChipContent(
    private val jobs: List<Job>,
    private val jobDelegate: MutableState<String>
) : @Composable (RowScope, Int) -> Unit {
    @Composable
    override fun invoke(row: RowScope, index: Int) {
        // index must lie within jobs, or the lookup throws IndexOutOfBoundsException.
        val job = jobs[index]
        val active = selectedJobIdOf(jobDelegate) == job.id
        // weight is only available inside RowScope, so with(row) gives this chip a share of the
        // row's width; the height is fixed at 34.dp.
        Box(
            with(row) { Modifier.weight(1f) }
                .height(34.dp)
                .background(if (active) chipOf(job.color) else soft, RoundedCornerShape(9.dp))
                .clickable { selectJobId(jobDelegate, job.id) },
            contentAlignment = Alignment.Center
        ) {
            // Active chips pair a chipOf background with onChipOf text, while inactive ones use
            // soft and mut. Single-line ellipsis keeps long names inside the fixed height.
            Text(
                job.name,
                color = if (active) onChipOf(job.color) else mut,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = plex,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

// The chips' job choice lives in one state holder: the id of the chosen job, blank for none.
internal fun selectedJobIdOf(state: MutableState<String>): String = state.value

internal fun selectJobId(state: MutableState<String>, id: String) { state.value = id }

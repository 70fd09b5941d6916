/*
 * The calendar tab: the month grid (CalendarMonthPage, CalendarDayCell) with its picker and
 * refresh, the jobs with their month totals, the pattern chips and editor, the job dialog with
 * delete and undo, and the panel of one day (special time, day off, note).
 */
package com.ixnetro.app

import android.app.DatePickerDialog
import android.content.Context
import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID

/**
 * Weekday labels indexed by ISO day number minus one, so 1 (Monday) is the first entry and 7
 * (Sunday) the last. Every day value looked up here must be in 1..7, or the index goes out of
 * range.
 */
private val DAY_AR = listOf("إتنين", "تلات", "أربع", "خميس", "جمعة", "سبت", "حد")

/**
 * Formats the month's first day with DataAudit.dateText and keeps only the text after the first
 * space. If that text has no space, substringAfter returns it whole.
 */
internal fun monthTitle(m: YearMonth) = DataAudit.dateText(m.atDay(1)).substringAfter(" ")

/**
 * Asks shiftsFor about each day from 1 to lengthOfMonth, passing the off set as a key-to-true map,
 * and pairs each shift with its day. The result is therefore in day order, and February 2024 makes
 * 29 queries.
 */
internal fun monthShifts(d: AppData, m: YearMonth): List<Pair<LocalDate, Shift>> = (1..m.lengthOfMonth()).flatMap { i ->
    val day = m.atDay(i)
    shiftsFor(day, d.jobs, d.patterns, d.overrides, d.off.associateWith { true }).map { day to it }
}

// A shift's pay: its own amount if it has one; by the hour; or by shift, pro rata of the job's
// base hours. A package job is paid once a month (see jobTotals).
internal fun payOf(j: Job, s: Shift): Double = s.pay ?: when (j.payMode) {
    "hour" -> j.pay * durMin(s.start, s.end) / 60.0
    "shift" -> if (j.baseHours > 0) j.pay * durMin(s.start, s.end) / 60.0 / j.baseHours else 0.0
    else -> 0.0
}

// Per job id: shifts, minutes and pay in the month.
internal fun jobTotals(d: AppData, m: YearMonth): Map<String, Triple<Int, Int, Double>> {
    // The month's shifts are built once and then filtered per job, rather than calling shiftsFor
    // again for every job.
    val all = monthShifts(d, m)
    // associate keys the result by job id, so if two jobs shared an id, the later one's totals
    // would replace the earlier one's.
    return d.jobs.associate { j ->
        val mine = all.filter { it.second.job == j.id }.map { it.second }
        // For a package job, per-shift pay is usually 0, and the job's amount is added once if it
        // worked at least one shift. For example, a 1000 package with three shifts gives 1000, and
        // with no shifts gives 0. A shift with its own pay still adds that amount.
        val pay = mine.sumOf { payOf(j, it) } + if (j.payMode == "package" && mine.isNotEmpty()) j.pay else 0.0
        // The triple is (shift count, total minutes, pay). CalendarTab splits it into three maps
        // for the job list.
        j.id to Triple(mine.size, mine.sumOf { durMin(it.start, it.end) }, pay)
    }
}

/**
 * Takes the first 8 characters of a random UUID's string form, which are the hex digits before its
 * first hyphen.
 */
internal fun newId() = UUID.randomUUID().toString().take(8)

/**
 * Makes an independent copy by encoding the current data with the store and decoding it again,
 * then sets enc from the live data. JobDialog's delete uses this copy as the undo snapshot.
 */
private fun copyOf(a: MainActivity) = a.store.decode(a.store.encode(a.data)).also { it.enc = a.data.enc }

/**
 * Holds the calendar tab's state and hands it to the screen builders. The month comes from the
 * activity's year and monthNo. The grid lists are rebuilt by an effect, and the job, pattern and
 * undo dialogs are driven by their own state holders declared here.
 */
@Composable
internal fun CalendarTab(a: MainActivity) {
    val ctx = LocalContext.current
    val d = a.data
    // Reading rev subscribes this composable to data changes, and the value also keys the refresh
    // effect below.
    val rev = a.rev.value
    val month = YearMonth.of(a.year.value, a.monthNo.value)
    val events = remember { mutableStateListOf<GoogleCalendarEvent>() }
    val holidays = remember { mutableStateListOf<GoogleCalendarEvent>() }
    // Per-date shift counts used by the day cells. A date with no shifts has no entry.
    val counts = remember { mutableStateMapOf<LocalDate, Int>() }
    val notes = remember { mutableStateMapOf<LocalDate, List<GoogleCalendarEvent>>() }
    // Dates to highlight in the grid. The today button and the month picker each clear it and mark
    // one date with 1.
    val marks = remember { mutableStateMapOf<LocalDate, Int>() }
    val selected = remember { mutableStateOf<LocalDate?>(null) }
    val picked = remember { mutableStateOf<LocalDate?>(null) }
    val pickerOpen = remember { mutableStateOf(false) }
    // Keyed on month and rev, so the grid's lists are rebuilt whenever the user moves to another
    // month or the data changes.
    LaunchedEffect(month, rev) { CalendarRefreshAction(month, events, holidays, counts, notes, selected)() }
    // A date chosen in the month picker switches the shown month to that date's year and month.
    LaunchedEffect(picked.value) { picked.value?.let { a.year.value = it.year; a.monthNo.value = it.monthValue } }
    val jobEdit = remember { mutableStateOf<Job?>(null) }
    val undo = remember { mutableStateOf<AppData?>(null) }
    // Keyed on the snapshot, so each new delete restarts clearUndoAfterDelay, and Compose cancels
    // the run that was keyed on the previous snapshot.
    LaunchedEffect(undo.value) { clearUndoAfterDelay(undo.value, undo) }
    // The id of the pattern open in the editor, "new" for a new pattern, or empty when the editor
    // is closed.
    val editing = remember { mutableStateOf("") }
    val days = remember { mutableStateOf("") }
    val hoursText = remember { mutableStateOf("") }
    // onPatternSelected takes the same parameters in the same order but reads only editing, days
    // and hoursText. The month, the empty maps and the comparator do not affect it.
    val onPattern = PatternSelectedLambda(editing, d.patterns.toList(), month, emptyMap(), emptyMap(),
        { _, _ -> compareBy { it?.start } }, days, hoursText)
    // Recomputed on every recomposition from the current data and month, so the list totals follow
    // edits without a separate refresh.
    val totals = jobTotals(d, month)
    val title = monthTitle(month)
    val go = { m: YearMonth -> a.year.value = m.year; a.monthNo.value = m.monthValue }
    // The calendar block shown inside MainScreen: the picker button, then a 6-row, 7-column grid,
    // then the day panel when a day is selected. The today button jumps to the current month and
    // marks only today. The selected index is the day of the month, or 0 when nothing is selected.
    val page: @Composable () -> Unit = {
        TextButton(MonthPickerAction(ctx, month, events, holidays, counts, notes, marks, "اختار الشهر", selected, pickerOpen, picked)) {
            Text("📅 $title", color = green, fontWeight = FontWeight.Bold, fontFamily = plex)
        }
        CalendarMonthPage(month, events, holidays, counts, notes, marks, title, { go(month.minusMonths(1)) },
            { go(month.plusMonths(1)) }, { go(YearMonth.now()); marks.clear(); marks[LocalDate.now()] = 1 },
            { selected.value = month.atDay(it) }, { selected.value = null }, 6, 7, selected.value?.dayOfMonth ?: 0)()
        selected.value?.let { DayPanel(a, it) { selected.value = null } }
    }
    // Snapshot of the sync line: the store's sync email, last sync, message and busy flag.
    val sync = SyncUi(a.store.syncEmail(), a.lastSync.value, a.msg.value, a.busy.value)
    // The restart functions are plain functions, not composables, so the current composer is
    // passed to them explicitly.
    val c = currentComposer
    // With no jobs, the early screen shows the hint and any remaining patterns. Otherwise the job
    // and pattern ids go to restartMainScreen, and pay is truncated with toInt, so 149.9 shows as
    // 149. In both cases, the new-job template has an empty id, which JobDialog treats as new.
    // Undo swaps in the snapshot, saves with changed(), and then drops the snapshot.
    if (d.jobs.isEmpty()) restartMainScreenOnEarlyReturn(ctx, d.patterns.toList(), emptyList(), title, undo.value != null,
        emptyMap(), emptyMap(), emptyMap(), month, a.msg.value, sync, { jobEdit.value = Job("", "", 0xFF2F6F5E, 0.0, "shift", 24.0) },
        { onPattern(null) }, { onPattern(it) }, {}, page, {}, {}, {}, { undo.value?.let { d.replaceWith(it); a.changed() }; clearUndoData(undo) },
        { clearUndoData(undo) }, {}, {}, {}, {}, {}, {}, {}, {}, d.cur, {}, "ضيف أول وظيفة عشان تبدأ جدولك", 0, 0, 0, 7, 6, 12, c, 0)
    else restartMainScreen(ctx, d.jobs.map { it.id }, d.patterns.map { it.id }, title, undo.value != null,
        totals.mapValues { it.value.first }, totals.mapValues { mapOf("min" to it.value.second) },
        totals.mapValues { mapOf("pay" to it.value.third.toInt()) }, month, a.msg.value, sync,
        { jobEdit.value = Job("", "", 0xFF2F6F5E, 0.0, "shift", 24.0) }, { onPattern(null) },
        { id -> jobEdit.value = d.jobs.first { it.id == id } }, { id -> onPattern(d.patterns.first { it.id == id }) }, page,
        {}, {}, {}, { undo.value?.let { d.replaceWith(it); a.changed() }; clearUndoData(undo) }, { clearUndoData(undo) },
        {}, {}, {}, {}, {}, {}, {}, {}, d.cur, {}, "", 0, d.jobs.size, 0, 7, 6, 12, c, 0)
    // A delete in the dialog hands back the pre-delete copy, and storing it in undo makes
    // MainScreen show the undo bar.
    jobEdit.value?.let { j -> JobDialog(a, j, { jobEdit.value = null }) { undo.value = it } }
    // The editor stays open while editing holds a pattern id or "new". Closing it sets editing
    // back to empty.
    if (editing.value.isNotEmpty()) PatternEditor(a, editing, days, hoursText)
}

/**
 * Wraps the screen in restartGroup with a lambda carrying every argument. The context must be the
 * MainActivity, because the body casts it and reads its data.
 */
fun restartMainScreen(context: Context, items: List<String>, extras: List<String>, title: String, selected: Boolean, counts: Map<String, Int>, details: Map<String, Map<String, Int>>, notes: Map<String, Map<String, Int>>, month: YearMonth, subtitle: String, syncUi: SyncUi, onAddJob: () -> Unit, onAddPattern: () -> Unit, onSelectA: (String) -> Unit, onSelectB: (String) -> Unit, content: @Composable () -> Unit, onChangeA: (String) -> Unit, onChangeB: (String) -> Unit, onChangeC: (String) -> Unit, onUndo: () -> Unit, onUndoGone: () -> Unit, onPickA: (Uri?) -> Unit, onResetA: () -> Unit, onPickB: (Uri?) -> Unit, onRunA: () -> Unit, onRunB: () -> Unit, onRunC: () -> Unit, onRunD: () -> Unit, onRunE: () -> Unit, currency: String, onRunF: () -> Unit, hint: String, position: Int, size: Int, offset: Int, columns: Int, rows: Int, padding: Int, composer: Composer?, changed: Int) =
    restartGroup(composer, changed, 0x4d53, MainScreenRestartLambda(context, items, extras, title, selected, counts, details, notes, month, subtitle, syncUi, onAddJob, onAddPattern, onSelectA, onSelectB, content, onChangeA, onChangeB, onChangeC, onUndo, onUndoGone, onPickA, onResetA, onPickB, onRunA, onRunB, onRunC, onRunD, onRunE, currency, onRunF, hint, position, size, offset, columns, rows, padding)) {
        MainScreen(context as MainActivity, title, subtitle, syncUi, selected, onUndo, onUndoGone, padding, content) {
            Header("الوظايف", "+ وظيفة", onAddJob)
            // Each item is a job id that must exist in context.data.jobs; first throws otherwise.
            items.forEach { id ->
                val j = context.data.jobs.first { it.id == id }
                Row(Modifier.fillMaxWidth().clickable { onSelectA(id) }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(14.dp).background(chipOf(j.color), RoundedCornerShape(4.dp)))
                    Text(j.name, Modifier.weight(1f).padding(horizontal = 8.dp), color = ink, fontFamily = plex, fontWeight = FontWeight.Bold)
                    // Hours use integer division of minutes, so 150 minutes shows as 2. A job
                    // missing from the maps shows 0 for each figure.
                    Text("${counts[id] ?: 0} شفت · ${(details[id]?.get("min") ?: 0) / 60} ساعة · ${notes[id]?.get("pay") ?: 0} $currency",
                        color = mut, fontSize = 12.sp, fontFamily = plex)
                }
            }
            Header("الأنماط", "+ نمط", onAddPattern)
            // Extras are pattern ids. Each must exist in context.data.patterns.
            extras.forEach { id ->
                val p = context.data.patterns.first { it.id == id }
                // firstOrNull is used because a pattern's job may no longer exist. In that case
                // the row shows "؟" with the neutral soft background and mut text.
                val j = context.data.jobs.firstOrNull { it.id == p.job }
                // Each day number goes through DAY_AR, so a pattern's days must be in 1..7. Start
                // and end are formatted with WebShape.hhmm.
                Text("${j?.name ?: "؟"}: ${p.days.joinToString("، ") { DAY_AR[it - 1] }} ${WebShape.hhmm(p.start)}-${WebShape.hhmm(p.end)}",
                    Modifier.fillMaxWidth().padding(vertical = 3.dp).background(j?.let { chipOf(it.color) } ?: soft, RoundedCornerShape(9.dp))
                        .clickable { onSelectB(id) }.padding(8.dp),
                    color = j?.let { onChipOf(it.color) } ?: mut, fontSize = 12.sp, fontFamily = plex)
            }
        }
    }

// The screen before the first job: the calendar, the hint and the button that adds a job.
fun restartMainScreenOnEarlyReturn(context: Context, items: List<Pattern>, extras: List<String>, title: String, selected: Boolean, counts: Map<Pattern, Int>, details: Map<Pattern, Map<String, Int>>, notes: Map<Pattern, Map<String, Int>>, month: YearMonth, subtitle: String, syncUi: SyncUi, onAddJob: () -> Unit, onAddPattern: () -> Unit, onSelectA: (Pattern) -> Unit, onSelectB: (Pattern) -> Unit, content: @Composable () -> Unit, onChangeA: (String) -> Unit, onChangeB: (String) -> Unit, onChangeC: (String) -> Unit, onUndo: () -> Unit, onUndoGone: () -> Unit, onPickA: (Uri?) -> Unit, onResetA: () -> Unit, onPickB: (Uri?) -> Unit, onRunA: () -> Unit, onRunB: () -> Unit, onRunC: () -> Unit, onRunD: () -> Unit, onRunE: () -> Unit, currency: String, onRunF: () -> Unit, hint: String, position: Int, size: Int, offset: Int, columns: Int, rows: Int, padding: Int, composer: Composer?, changed: Int) =
    restartGroup(composer, changed, 0x4d45, MainScreenEarlyRestartLambda(context, items, extras, title, selected, counts, details, notes, month, subtitle, syncUi, onAddJob, onAddPattern, onSelectA, onSelectB, content, onChangeA, onChangeB, onChangeC, onUndo, onUndoGone, onPickA, onResetA, onPickB, onRunA, onRunB, onRunC, onRunD, onRunE, currency, onRunF, hint, position, size, offset, columns, rows, padding)) {
        // Same frame as restartMainScreen, but the job section is only the add button and the
        // hint. Items here are full Pattern objects rather than ids.
        MainScreen(context as MainActivity, title, subtitle, syncUi, selected, onUndo, onUndoGone, padding, content) {
            Header("الوظايف", "+ وظيفة", onAddJob)
            // CalendarTab passes a non-empty hint here, while it passes an empty hint to the
            // screen that has jobs.
            Text(hint, color = mut, fontFamily = plex)
            // Patterns left from a deleted job stay editable.
            items.forEach { p -> Text("${p.days.joinToString("، ") { DAY_AR[it - 1] }} ${WebShape.hhmm(p.start)}", Modifier.clickable { onSelectA(p) }, color = mut, fontFamily = plex) }
        }
    }

/**
 * Lays out, in order: title, subtitle, the calendar content, the undo bar, then the job and
 * pattern lists, all in one vertically scrolling column.
 */
@Composable
private fun MainScreen(a: MainActivity, title: String, subtitle: String, sync: SyncUi, undo: Boolean, onUndo: () -> Unit,
                       onUndoGone: () -> Unit, padding: Int, content: @Composable () -> Unit, lists: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(padding.dp)) {
        Text(title, color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = plex)
        // When a sync email is set, the line shows it, followed by the subtitle or, if the
        // subtitle is empty, the sync message. Without an email, only the subtitle is shown.
        Text(if (sync.email != null) "درايف ${sync.email} · ${subtitle.ifEmpty { sync.msg }}" else subtitle, color = mut, fontSize = 11.sp, fontFamily = plex)
        content()
        // Shown only while an undo snapshot exists. onUndo restores the snapshot, and onUndoGone
        // just discards it.
        if (undo) Row(Modifier.fillMaxWidth().padding(vertical = 6.dp).background(ink, RoundedCornerShape(10.dp)).padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text("اتمسحت الوظيفة", Modifier.weight(1f), color = Color.White, fontFamily = plex)
            TextButton(onUndo, content = UndoLabel.content)
            TextButton(onUndoGone) { CloseLabel(this) }
        }
        lists()
    }
}

/**
 * A section title with an add button aligned to the end of the row.
 */
@Composable
private fun Header(title: String, add: String, onAdd: () -> Unit) = Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
    Text(title, Modifier.weight(1f), color = ink, fontWeight = FontWeight.Bold, fontFamily = plex)
    TextButton(onAdd) { Text(add, color = green, fontFamily = plex) }
}

/**
 * The first padding leaves a gap outside the background, and the second pads the text inside the
 * clickable area. An active chip uses green with onAccent text.
 */
@Composable
private fun Chip(text: String, on: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) =
    Text(text, modifier.padding(2.dp).background(if (on) green else soft, RoundedCornerShape(9.dp)).clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 5.dp),
        color = if (on) onAccent else mut, fontSize = 11.sp, fontFamily = plex)

/**
 * The text is seeded once from m, so a later change to m from outside does not rewrite it. Each
 * keystroke stores WebShape.parseHour of the text in m.
 */
@Composable
private fun TimeField(label: String, m: MutableIntState, modifier: Modifier = Modifier) {
    var t by remember { mutableStateOf(WebShape.hhmm(m.intValue)) }
    OutlinedTextField(t, { t = it; m.intValue = WebShape.parseHour(it) }, modifier, label = { Text(label, fontFamily = plex) }, singleLine = true)
}

/**
 * Opaque ARGB colors for the job color picker. The first equals the default color CalendarTab
 * gives a new job.
 */
private val JOB_COLORS = listOf(0xFF2F6F5EL, 0xFFC8702AL, 0xFF3B5BA5L, 0xFF8E3B86L, 0xFFB23A3AL, 0xFF6B7A75L)
/**
 * Keys match the modes payOf and jobTotals handle; each is paired with its chip label.
 */
private val PAY_MODES = listOf("shift" to "بالشفت", "hour" to "بالساعة", "package" to "مقطوعية")

/**
 * The text fields start from j. An empty j.id means a new job, which changes the title and hides
 * delete. Nothing is written to the data until the done button passes validation.
 */
@Composable
private fun JobDialog(a: MainActivity, j: Job, onClose: () -> Unit, onDeleted: (AppData) -> Unit) {
    var name by remember { mutableStateOf(j.name) }
    // A pay of 0.0 starts as an empty field, and an empty field is read back as 0.0.
    var pay by remember { mutableStateOf(if (j.pay == 0.0) "" else j.pay.toString()) }
    var base by remember { mutableStateOf(j.baseHours.toString()) }
    var mode by remember { mutableStateOf(j.payMode) }
    var color by remember { mutableStateOf(j.color) }
    var err by remember { mutableStateOf<String?>(null) }
    IxnetroDialog(onClose, { Text(if (j.id.isEmpty()) "وظيفة جديدة" else "تعديل الوظيفة", fontWeight = FontWeight.Bold, fontFamily = plex) }, {
        Column {
            OutlinedTextField(name, { name = it }, label = { Text("اسم الوظيفة", fontFamily = plex) }, singleLine = true)
            OutlinedTextField(pay, { pay = it }, label = { Text("المبلغ", fontFamily = plex) }, singleLine = true)
            OutlinedTextField(base, { base = it }, label = { Text("ساعات الشفت", fontFamily = plex) }, placeholder = { BaseHoursHint() }, singleLine = true)
            Row { PAY_MODES.forEach { (k, t) -> Chip(t, mode == k) { mode = k } } }
            Row { JOB_COLORS.forEach { c -> Box(Modifier.padding(3.dp).size(if (c == color) 28.dp else 22.dp).background(Color(c), RoundedCornerShape(6.dp)).clickable { color = c }) } }
            err?.let { Text(it, color = orange, fontSize = 12.sp, fontFamily = plex) }
        }
    }, {
        Row {
            TextButton({
                // A blank pay counts as 0.0, and text that does not parse becomes null, which is
                // rejected below.
                val p = if (pay.isBlank()) 0.0 else pay.toDoubleOrNull()
                val b = base.toDoubleOrNull()
                // The first failing check sets the message shown under the fields. Base hours must
                // be above zero because payOf divides by them in "shift" mode.
                err = when {
                    name.isBlank() -> "اكتب اسم الوظيفة"
                    p == null || p < 0 -> "المبلغ لازم يكون رقم"
                    b == null || b <= 0 -> "ساعات الشفت لازم تكون رقم أكبر من صفر"
                    else -> null
                }
                if (err == null) {
                    // p and b are non-null here because err is null only when both parsed. The
                    // name is trimmed, and a new job gets a fresh id.
                    val nj = Job(j.id.ifEmpty { newId() }, name.trim(), color, p!!, mode, b!!)
                    // Replaces the job with the same id in place, keeping list order, or appends
                    // it when none matches.
                    val i = a.data.jobs.indexOfFirst { it.id == j.id }
                    if (i >= 0) a.data.jobs[i] = nj else a.data.jobs.add(nj)
                    a.changed(); onClose()
                }
            }, content = DoneLabel.content)
            // The snapshot is taken before anything is removed, so undo brings back both the job
            // and the patterns removed with it.
            if (j.id.isNotEmpty()) TextButton({
                onDeleted(copyOf(a))
                a.data.jobs.removeAll { it.id == j.id }
                a.data.patterns.removeAll { it.job == j.id }
                a.changed(); onClose()
            }) { DeleteJobLabel.content() }
            TextButton(onClose, content = CancelLabel.content)
        }
    })
}

/**
 * Edits the pattern whose id is in editing. The local state is keyed on that id, so opening
 * another pattern resets it. New patterns default to 480 to 960 minutes (8:00 to 16:00), every
 * week, and the first job.
 */
@Composable
private fun PatternEditor(a: MainActivity, editing: MutableState<String>, days: MutableState<String>, hoursText: MutableState<String>) {
    val d = a.data
    val p = d.patterns.find { it.id == editing.value }
    val jobId = remember(editing.value) { mutableStateOf(p?.job ?: d.jobs.firstOrNull()?.id.orEmpty()) }
    val start = remember(editing.value) { mutableIntStateOf(p?.start ?: 480) }
    val end = remember(editing.value) { mutableIntStateOf(p?.end ?: 960) }
    val every = remember(editing.value) { mutableIntStateOf(p?.every ?: 1) }
    val err = remember(editing.value) { mutableStateOf<String?>(null) }
    // Re-keyed on jobId, so picking another job chip replaces the Job object that the save action
    // checks.
    val pending = remember(jobId.value) { mutableStateOf(d.jobs.find { it.id == jobId.value }) }
    val close = { editing.value = "" }
    IxnetroDialog(close, { Text(if (p == null) "نمط جديد" else "تعديل النمط", fontWeight = FontWeight.Bold, fontFamily = plex) }, {
        Column {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) { d.jobs.indices.forEach { PatternChipContent(d.jobs, jobId)(this, it) } }
            // Day chips run from Sunday (7) through Friday (6), split over two rows.
            Row { listOf(7, 1, 2).forEach { DayChip(it, days) } }
            Row { listOf(3, 4, 5, 6).forEach { DayChip(it, days) } }
            Row {
                // Selects all days by writing every digit from 1 to 7. Clearing writes an empty
                // string.
                TextButton({ days.value = "1234567" }, content = SelectAllDaysLabel.content)
                TextButton({ days.value = "" }, content = ClearDaysLabel.content)
            }
            Row {
                TimeField("من", start, Modifier.weight(1f))
                TimeField("لحد", end, Modifier.weight(1f))
            }
            // Repeat choices of every 1, 2 or 3 weeks, stored as every.
            Row { (1..3).forEach { n -> Chip(if (n == 1) "كل أسبوع" else "كل $n أسابيع", every.intValue == n) { every.intValue = n } } }
            OutlinedTextField(hoursText.value, { hoursText.value = it }, label = { Text("ساعات الأسبوع", fontFamily = plex) }, singleLine = true)
            err.value?.let { Text(it, color = orange, fontSize = 12.sp, fontFamily = plex) }
        }
    }, {
        Row {
            // The arguments line up with applyPatternEdit's parameters: err receives the message,
            // a.copies is the cache and every is the cycle. The callback replaces the pattern with
            // the same id or appends a new one, then saves and closes.
            TextButton(PatternEditAction({ np ->
                val i = d.patterns.indexOfFirst { it.id == np.id }
                if (i >= 0) d.patterns[i] = np else d.patterns.add(np)
                a.changed(); close()
            }, err, p, a.copies, hoursText.value, days, start, end, pending, every), content = SavePatternLabel.content)
            // Delete is offered only for an existing pattern and removes that exact object.
            if (p != null) TextButton({ d.patterns.remove(p); a.changed(); close() }, content = DeletePatternLabel.content)
            TextButton(close, content = PatternCancelLabel.content)
        }
    })
}

/**
 * Days are stored as a string of digit characters. Turning a day on appends its digit, and turning
 * it off removes it, so the order follows taps until applyPatternEdit sorts it.
 */
@Composable
private fun DayChip(day: Int, days: MutableState<String>) {
    val on = day.toString() in days.value
    Chip(DAY_AR[day - 1], on) { days.value = if (on) days.value.replace(day.toString(), "") else days.value + day }
}

// The job chips' and days' choices are checked as DataAudit checks a pattern: a job that exists,
// at least one weekday, and weekly hours that are a positive number when given.
internal fun applyPatternEdit(onChange: (Pattern) -> Unit, selected: MutableState<String?>, pattern: Pattern?, cache: SnapshotStateMap<String, AppData>, text: String, draft: MutableState<String>, start: MutableIntState, end: MutableIntState, pending: MutableState<Job?>, index: MutableIntState) {
    val job = pending.value
    // Keeps the digits 1 to 7, drops repeats and sorts them, so "7137" becomes [1, 3, 7], and
    // characters such as '0', '8' or letters are ignored.
    val days = draft.value.mapNotNull { it.digitToIntOrNull() }.filter { it in 1..7 }.distinct().sorted()
    val hours = text.trim().toDoubleOrNull()
    selected.value = when {
        // The job must be chosen. It must also exist in the cache's "live" data when that entry is
        // present; with no "live" entry, this check passes.
        job == null || cache["live"]?.jobs?.none { it.id == job.id } == true -> "اختار الوظيفة الأول"
        days.isEmpty() -> "اختار يوم واحد على الأقل"
        // Blank weekly hours are allowed and saved as null. Any other text must parse to a number
        // above zero, so "0" or "abc" is rejected.
        text.isNotBlank() && (hours == null || hours <= 0) -> "ساعات الأسبوع لازم تكون رقم أكبر من صفر"
        else -> null
    }
    // On a failed check, the message is left in selected and nothing is passed to onChange.
    if (selected.value != null) return
    // A cycle longer than a week counts from this week unless the pattern already has its anchor.
    val anchor = pattern?.anchor?.takeIf { it.isNotEmpty() } ?: if (index.intValue > 1) LocalDate.now().toString() else ""
    // An edited pattern keeps its id and per map, while a new one gets a fresh id and an empty
    // map.
    onChange(Pattern(pattern?.id ?: newId(), job!!.id, days, start.intValue, end.intValue, pattern?.per ?: emptyMap(),
        index.intValue, anchor, if (text.isBlank()) null else hours))
}

// A tapped pattern chip opens the editor on it (null: a new pattern) with its days and hours.
fun onPatternSelected(editing: MutableState<String>, items: List<Pattern>, month: YearMonth, counts: Map<String, Int>, details: Map<String, Map<String, Int>>, onPick: (String, String) -> java.util.Comparator<Pattern?>, days: MutableState<String>, hoursText: MutableState<String>, pattern: Pattern?) {
    // "new" matches no pattern id, which makes PatternEditor open an empty pattern.
    editing.value = pattern?.id ?: "new"
    // The days list becomes the editor's digit string, so [1, 3, 5] becomes "135", and a new
    // pattern starts with none.
    days.value = pattern?.days?.joinToString("") ?: ""
    // Null weekly hours show as an empty field.
    hoursText.value = pattern?.hours?.toString() ?: ""
}

/**
 * Edits one date: a special time for one job, the day-off flag, and a note. Every change writes to
 * the activity's data and then calls changed().
 */
@Composable
private fun DayPanel(a: MainActivity, day: LocalDate, onClose: () -> Unit) {
    val d = a.data
    // Read only to subscribe to data changes, so the shifts and off state below are recomputed
    // after each save.
    a.rev.value
    val key = day.toString()
    // Keyed on day, so picking another date resets the job, the times, the pay and the note.
    val jobId = remember(day) { mutableStateOf(d.jobs.firstOrNull()?.id.orEmpty()) }
    val start = remember(day) { mutableIntStateOf(480) }
    val end = remember(day) { mutableIntStateOf(960) }
    var pay by remember(day) { mutableStateOf("") }
    var note by remember(day) { mutableStateOf(d.notes[key].orEmpty()) }
    val shifts = shiftsFor(day, d.jobs, d.patterns, d.overrides, d.off.associateWith { true })
    // The off set is copied into a map because StatusUpdateAction takes the off and override maps
    // in the same form as updateStatusMaps. The callback writes the map's keys back into d.off
    // before saving.
    val offMap = LinkedHashMap<String, Any>(d.off.associateWith { true })
    @Suppress("UNCHECKED_CAST")
    val setOff = StatusUpdateAction(key !in d.off, offMap, key, d.overrides as MutableMap<String, Any>) {
        d.off.clear(); d.off.addAll(offMap.keys); a.changed()
    }
    Column(Modifier.fillMaxWidth().padding(top = 8.dp).background(card, RoundedCornerShape(14.dp)).padding(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(DataAudit.dateText(day), Modifier.weight(1f), color = ink, fontWeight = FontWeight.Bold, fontFamily = plex)
            if (key in d.off) Text("إجازة", color = orange, fontFamily = plex)
            TextButton(onClose) { CloseLabel(this) }
        }
        // Falls back to the raw job id when the job no longer exists. Times are formatted by the
        // activity's fmt.
        shifts.forEach { s ->
            Text("${d.jobs.firstOrNull { it.id == s.job }?.name ?: s.job}  ${a.fmt.value.text(s.start)} - ${a.fmt.value.text(s.end)}", color = ink, fontFamily = plex)
        }
        if (d.jobs.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) { d.jobs.indices.forEach { PatternChipContent(d.jobs, jobId)(this, it) } }
        Row {
            TimeField("من", start, Modifier.weight(1f))
            TimeField("لحد", end, Modifier.weight(1f))
        }
        OutlinedTextField(pay, { pay = it }, label = PayLabel.content, singleLine = true)
        Row {
            // Stores the day's shifts with this job's shifts replaced by one new shift, keeping
            // other jobs' shifts. For example, if a day has shifts for A and B, choosing B keeps A
            // and replaces B. Blank or bad pay becomes null, so payOf uses the job's rate. The day
            // also stops being off.
            TextButton({
                if (jobId.value.isNotEmpty()) {
                    d.overrides[key] = shifts.filter { it.job != jobId.value } + Shift(jobId.value, start.intValue, end.intValue, pay.toDoubleOrNull())
                    d.off.remove(key); a.changed()
                }
            }) { SpecialTimeLabel(this) }
            TextButton(setOff) { Text(if (key in d.off) "مش إجازة" else "إجازة", color = green, fontSize = 11.sp, fontFamily = plex) }
            // Clears the day's special shifts, day-off flag and note in one step.
            TextButton({ d.overrides.remove(key); d.off.remove(key); d.notes.remove(key); note = ""; a.changed() }) { RemoveLabel(this) }
        }
        OutlinedTextField(note, { note = it }, label = NoteLabel.content)
        Row {
            // A blank note is not saved; otherwise the note is saved trimmed.
            TextButton({ if (note.isNotBlank()) { d.notes[key] = note.trim(); a.changed() } }, content = DoneLabel.content)
            if (d.notes.containsKey(key)) TextButton({ d.notes.remove(key); note = ""; a.changed() }, content = ClearLabel.content)
        }
    }
}

// Setting a day off (enabled) marks it in the off map and drops its special shifts; clearing it
// unmarks it. onDone saves.
internal fun updateStatusMaps(enabled: Boolean, off: MutableMap<String, Any>, key: String, overrides: MutableMap<String, Any>, onDone: () -> Unit) {
    // Marking a day off also removes its special shifts from overrides, while unmarking leaves
    // overrides untouched. onDone runs in both cases.
    if (enabled) { off[key] = true; overrides.remove(key) } else off.remove(key)
    onDone()
}

// Fills the month's calendar entries from the live data: shifts, days off, per-day counts, notes.
internal fun refreshCalendarMonth(month: YearMonth, events: MutableList<GoogleCalendarEvent>, holidays: MutableList<GoogleCalendarEvent>, counts: MutableMap<LocalDate, Int>, notes: MutableMap<LocalDate, List<GoogleCalendarEvent>>, selected: MutableState<LocalDate?>) {
    // With no live data, it returns before clearing, so the lists keep the previous month's
    // entries.
    val d = MainActivity.live ?: return
    // All four collections are emptied before the refill, so entries from the previous month or
    // data never linger.
    events.clear(); holidays.clear(); counts.clear(); notes.clear()
    for (i in 1..month.lengthOfMonth()) {
        val day = month.atDay(i)
        val key = day.toString()
        // A day off is added as a holiday entry, which makes its cell show as off.
        if (key in d.off) holidays.add(GoogleCalendarEvent(day, "إجازة", 0xFFC8702A))
        val s = shiftsFor(day, d.jobs, d.patterns, d.overrides, d.off.associateWith { true })
        s.forEach { sh ->
            val j = d.jobs.firstOrNull { it.id == sh.job }
            // A shift whose job no longer exists shows the raw job id in grey.
            events.add(GoogleCalendarEvent(day, j?.name ?: sh.job, j?.color ?: 0xFF6B7A75, sh.start, sh.end))
        }
        // Counts are stored only for days that have shifts, so a missing entry means zero.
        if (s.isNotEmpty()) counts[day] = s.size
        d.notes[key]?.let { notes[day] = listOf(GoogleCalendarEvent(day, it, 0xFF6B7A75)) }
    }
    // A selection in another month is dropped, which hides its day panel.
    if (selected.value?.let { YearMonth.from(it) != month } == true) selected.value = null
}

/**
 * Shows the platform date picker starting on the first day of the current month, with the flag set
 * while it is open. Picking a date marks only that date, selects it and sets pickedDate, which
 * CalendarTab turns into a month change.
 */
internal fun openMonthPicker(context: Context, month: YearMonth, events: MutableList<GoogleCalendarEvent>, holidays: MutableList<GoogleCalendarEvent>, counts: MutableMap<LocalDate, Int>, notes: MutableMap<LocalDate, List<GoogleCalendarEvent>>, marks: MutableMap<LocalDate, Int>, text: String, selected: MutableState<LocalDate?>, dialogOpen: MutableState<Boolean>, pickedDate: MutableState<LocalDate?>) {
    dialogOpen.value = true
    DatePickerDialog(context, { _, y, m, day ->
        val date = LocalDate.of(y, m + 1, day)
        marks.clear(); marks[date] = 1
        selected.value = date; pickedDate.value = date; dialogOpen.value = false
    }, month.year, month.monthValue - 1, 1).apply { setTitle(text); setOnDismissListener { dialogOpen.value = false } }.show()
}

@Composable
internal fun renderCalendarMonth(month: YearMonth, events: List<GoogleCalendarEvent>, holidays: List<GoogleCalendarEvent>, counts: Map<LocalDate, Int>, notes: Map<LocalDate, List<GoogleCalendarEvent>>, marks: Map<LocalDate, Int>, label: String, onPrevious: () -> Unit, onNext: () -> Unit, onToday: () -> Unit, onPick: (Int) -> Unit, onClose: () -> Unit, rows: Int, columns: Int, selectedIndex: Int) {
    Column(Modifier.fillMaxWidth().background(card, RoundedCornerShape(14.dp)).padding(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onPrevious) { Text("‹", color = green, fontSize = 18.sp) }
            Text(label, Modifier.weight(1f), color = ink, fontWeight = FontWeight.Bold, fontFamily = plex)
            TextButton(onToday) { Text("النهارده", color = green, fontSize = 12.sp, fontFamily = plex) }
            TextButton(onNext) { Text("›", color = green, fontSize = 18.sp) }
        }
        // Column headings start with Sunday (7) to match the grid's layout, cut to the number of
        // columns.
        Row { listOf(7, 1, 2, 3, 4, 5, 6).take(columns).forEach { Text(DAY_AR[it - 1], Modifier.weight(1f), color = mut, fontSize = 10.sp, fontFamily = plex) } }
        // Sunday is the first column.
        val lead = month.atDay(1).dayOfWeek.value % 7
        // Day i sits in cell r*columns + c - lead + 1, and cells outside 1..lengthOfMonth stay
        // empty. lead is the ISO weekday modulo 7, so a month starting on Wednesday (3) leaves
        // three empty cells.
        for (r in 0 until rows) {
            // Stops at the first row that would start after the month's last day. For a 31-day
            // month with lead 0, row 5 would start at 36, so only 5 rows are drawn.
            if (r * columns - lead + 1 > month.lengthOfMonth()) break
            Row {
                for (c in 0 until columns) {
                    val i = r * columns + c - lead + 1
                    Box(Modifier.weight(1f)) {
                        // The selected day gets mark 2 on top of the other marks. Tapping it again
                        // closes the panel, while a tap on another day or a long press selects
                        // that day.
                        if (i in 1..month.lengthOfMonth()) CalendarDayCell(month.atDay(i), events, holidays, counts, notes,
                            if (i == selectedIndex) marks + (month.atDay(i) to 2) else marks, "$i",
                            { if (i == selectedIndex) onClose() else onPick(i) }, { onPick(i) }, onPick, 36, 54)()
                    }
                }
            }
        }
    }
}

/**
 * Draws one day cell. Its background is plate when the date has a mark, soft when it is a day off,
 * and otherwise transparent. Today's number is bold, and a day off's number is orange.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun renderCalendarDay(date: LocalDate, events: List<GoogleCalendarEvent>, holidays: List<GoogleCalendarEvent>, counts: Map<LocalDate, Int>, notes: Map<LocalDate, List<GoogleCalendarEvent>>, marks: Map<LocalDate, Int>, label: String, onClick: () -> Unit, onLongClick: () -> Unit, onSelect: (Int) -> Unit, width: Int, height: Int) {
    // A day counts as off when any holiday entry has this date.
    val off = holidays.any { it.date == date }
    Column(Modifier.fillMaxWidth().widthIn(min = width.dp).height(height.dp).padding(1.dp)
        .background(if (marks[date] != null) plate else if (off) soft else Color.Transparent, RoundedCornerShape(8.dp))
        .combinedClickable(onLongClick = onLongClick, onClick = onClick).padding(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = if (off) orange else ink, fontSize = 12.sp, fontFamily = plex,
            fontWeight = if (date == LocalDate.now()) FontWeight.Bold else FontWeight.Normal)
        // At most three shift bars are drawn, one per event on the date, in their job's chip
        // color.
        events.filter { it.date == date }.take(3).forEach {
            Box(Modifier.fillMaxWidth().height(4.dp).background(chipOf(it.color), RoundedCornerShape(2.dp)))
            Spacer(Modifier.height(2.dp))
        }
        // The count adds a "+n" label beyond three shifts, so five shifts show three bars and
        // "+2".
        if ((counts[date] ?: 0) > 3) Text("+${counts[date]!! - 3}", color = mut, fontSize = 8.sp)
        // A dot marks a day that has a note.
        if (notes[date] != null) Text("•", color = green, fontSize = 10.sp)
    }
}

/*
 * Runs a fixed set of checks over the jobs, patterns, per-day overrides, days off, notes and
 * permission flags held in an Input. Each check becomes an Item with a status, a count and an
 * Arabic message. run calls the seven private checks in one order, and Report derives its totals,
 * headline and shareable text from that list. The schedule-based checks expand days into shifts
 * through shiftsOn, so they all use the same shiftsFor expansion.
 */
package com.ixnetro.app

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth

/**
 * "فحص البيانات" — مراجعة يدوية لبيانات شيفاتي بضغطة.
 *
 * الفحص بيقرأ البيانات بس — مبيكتبش حاجة.
 */
object DataAudit {

    /**
     * Indexed by monthValue - 1, so January maps to 0 and December to 11. toText, monthCheck and
     * dateText all read it this way.
     */
    private val MONTH_AR = listOf(
        "يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو",
        "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"
    )

    /**
     * label is the Arabic word printed in the text report. Report counts only BAD and WARN.
     */
    enum class Status(val label: String) {
        OK("سليم"),
        WARN("يحتاج انتباه"),
        BAD("مشكلة")
    }

    /**
     * count means something different for each check, such as bad patterns plus duplicate
     * weekdays, days off or planned alarms. detail is printed only when status is not OK.
     */
    data class Item(
        val title: String,
        val status: Status,
        val count: Int,
        val detail: String,
    )

    data class Report(val items: List<Item>) {
        /**
         * Computed from items on every access, so these totals always match the list.
         */
        val problems get() = items.count { it.status == Status.BAD }
        val warnings get() = items.count { it.status == Status.WARN }
        val allOk get() = problems == 0 && warnings == 0

        /**
         * With 2 warnings and 1 problem, the warning part comes first, then the separator, then
         * the problem part. The separator is added only when some text was already appended.
         */
        fun headline(): String = when {
            allOk -> "كله تمام، مفيش حاجة محتاجة تصليح"
            else -> buildString {
                if (warnings > 0) append("$warnings بند محتاج انتباه")
                if (problems > 0) {
                    if (isNotEmpty()) append(" · ")
                    append("$problems مشكلة")
                }
            }
        }

        /**
         * The header holds the app name, version and Arabic-month date. Then comes one numbered
         * line per item in run order, and finally the headline.
         */
        fun toText(appName: String, version: String, date: LocalDate): String {
            val sb = StringBuilder()
            sb.append(appName).append(" — فحص البيانات\n")
            // The version sits between the Unicode left-to-right embedding and pop-directional
            // marks, so it keeps its order inside right-to-left text.
            sb.append("النسخة: \u202A").append(version).append("\u202C\nالتاريخ: ")
                .append(date.dayOfMonth).append(" ").append(MONTH_AR[date.monthValue - 1])
                .append(" ").append(date.year).append("\n\n")
            items.forEachIndexed { i, it ->
                sb.append(i + 1).append(") ").append(it.title).append(" — ")
                    .append(it.status.label).append(" (").append(it.count).append(")\n")
                // OK items print only their title line. An empty detail is skipped even for a
                // failing item.
                if (it.status != Status.OK && it.detail.isNotEmpty()) {
                    sb.append("   ").append(it.detail).append("\n")
                }
            }
            sb.append("\nالنتيجة: ").append(headline()).append("\n")
            return sb.toString()
        }
    }

    /**
     * today and now default to the clock at the moment the Input is built, so repeatable runs must
     * pass them explicitly. The permission and snapshot flags default to true, so those checks
     * pass unless the caller says otherwise.
     */
    data class Input(
        val jobs: List<Job>,
        val patterns: List<Pattern>,
        val overrides: Map<String, List<Shift>>,
        val off: Map<String, Boolean>,
        val notes: Map<String, String> = emptyMap(),
        val enc: Boolean = false,
        val today: LocalDate = LocalDate.now(),
        val now: LocalDateTime = LocalDateTime.now(),
        val notifAllowed: Boolean = true,
        val exactAllowed: Boolean = true,
        val hasSnapshot: Boolean = true,
    )

    /** بيطلع التقرير كامل من بنود الفحص السبعة بالترتيب. */
    fun run(i: Input): Report {
        /**
         * This order fixes the item numbering in toText.
         */
        val items = mutableListOf<Item>()
        items.add(patternCheck(i))
        items.add(duplicateCheck(i))
        items.add(offCheck(i))
        items.add(moneyCheck(i))
        items.add(monthCheck(i))
        items.add(alarmCheck(i))
        items.add(storageCheck(i))
        return Report(items)
    }

    /**
     * Only keys mapped to true count as days off; a key mapped to false is ignored.
     */
    private fun offSet(i: Input): Set<String> = i.off.filterValues { it }.keys

    private fun shiftsOn(i: Input, d: LocalDate): List<Shift> =
        shiftsFor(d, i.jobs, i.patterns, i.overrides, i.off)

    // ———————————————————————— بنود الفحص ————————————————————————

    private fun patternCheck(i: Input): Item {
        // One pattern can add up to three to bad. The first is for empty or out-of-range days, a
        // missing job or non-positive hours. The second is for a per key outside 1..7. The third
        // is for a per time outside the day's minutes.
        var bad = 0
        for (p in i.patterns) {
            val validDays = p.days.all { it in 1..7 } && p.days.isNotEmpty()
            val jobOk = i.jobs.any { it.id == p.job }
            val overrideOk = validDays && jobOk && (p.hours == null || p.hours > 0)
            if (!overrideOk) bad++
            // مفاتيح per لازم تكون أيام من 1 لـ 7
            val badPerKey = p.per.keys.any { it !in 1..7 }
            if (badPerKey) bad++
            // وقت اليوم في per لازم يكون دقايق جوه اليوم (0..1439)
            val badPerTime =
                p.days.any { d -> val e = p.per[d] ?: return@any false; e.first !in 0..<1440 || e.second !in 0..<1440 }
            // Only days listed in days are looked up in per, so a per entry for an unlisted day
            // never counts as a bad time.
            if (badPerTime) bad++
        }
        // كام يوم عليهم أكتر من نمط واحد لنفس الوظيفة (شفتين بيظهروا في نفس اليوم)
        var dup = 0
        // For each weekday, every job with more than one pattern covering that day adds one. Two
        // patterns for the same job that both include days 1 and 2 give dup = 2.
        for (d in 1..7) {
            val perJob = i.patterns.groupBy { it.job }
            for ((_, list) in perJob) {
                val onDay = list.count { d in it.days }
                if (onDay > 1) dup++
            }
        }
        // Any bad pattern makes the item BAD; duplicates alone only warn.
        val status = when {
            bad > 0 && dup > 0 -> Status.BAD
            bad > 0 -> Status.BAD
            dup > 0 -> Status.WARN
            else -> Status.OK
        }
        val detail = when {
            bad > 0 && dup > 0 ->
                "$bad نمط مش سليم (من غير أيام، أو بيشاور على وظيفة مش موجودة، أو وقته غلط)، و$dup يوم عليهم أكتر من نمط لنفس الوظيفة. افتح الأنماط من الإعدادات وصلّحها."
            bad > 0 ->
                "$bad نمط مش سليم (من غير أيام، أو بيشاور على وظيفة مش موجودة، أو وقته غلط). افتح الأنماط من الإعدادات وصلّحها."
            dup > 0 ->
                "$dup يوم عليهم أكتر من نمط لنفس الوظيفة، فالشفتين بيظهروا في نفس اليوم. لو مش قاصد، عدّل أحد الأنماط."
            else -> "كل الأنماط سليمة."
        }
        return Item("النمط المتكرر", status, bad + dup, detail)
    }

    /**
     * Looks day by day for exact repeat shifts and for shifts whose times overlap. Repeats alone
     * give a warning, while any overlap makes the item BAD.
     */
    private fun duplicateCheck(i: Input): Item {
        var dupShifts = 0
        var overlapDays = 0
        // كل أيام التعديلات، والأيام اللي عليها نمط من 60 يوم فاتوا لحد 180 يوم قدام
        val start = i.today.minusDays(60)
        val end = i.today.plusDays(180)
        // A sorted set of ISO date strings, so each day is checked once even when it is both an
        // override key and a pattern day. Override keys are added whatever their date. Pattern
        // days are limited to the range from 60 days back through 180 days ahead, inclusive.
        val daysToCheck = sortedSetOf<String>().also { set ->
            i.overrides.keys.forEach { set.add(it) }
            var d = start
            while (!d.isAfter(end)) {
                if (i.patterns.any { p -> patternActiveOn(p, d) }) set.add(d.toString())
                d = d.plusDays(1)
            }
        }
        for (key in daysToCheck) {
            // A key that LocalDate.parse rejects is treated as a day with no shifts. storageCheck
            // counts such keys separately.
            val shiftsOfDay = try {
                shiftsOn(i, LocalDate.parse(key))
            } catch (_: Throwable) {
                emptyList()
            }
            if (shiftsOfDay.size < 2) continue
            // تكرار مطلق: نفس الوظيفة ونفس الوقت بالظبط
            val seen = mutableSetOf<Triple<String, Int, Int>>()
            for (s in shiftsOfDay) {
                // The first copy of a job/start/end triple is recorded, and each further copy adds
                // one. Three identical shifts therefore add two.
                if (!seen.add(Triple(s.job, s.start, s.end))) dupShifts++
            }
            // تعارض ساعات، مع حساب الشفت اللي بيعدي نص الليل لليوم اللي بعده
            fun overlaps(a: Shift, b: Shift): Boolean {
                // Each shift runs from its start for its durMin length, so an end past 1440 spills
                // into the next day. A shift of a full day or more overlaps everything. Otherwise
                // the plain ranges are compared, and a shift that spills past midnight is also
                // checked against the other shift's start plus 1440. For example, if durMin gives
                // 480 for a start of 1320, e1 is 1800. A shift starting at 60 then overlaps,
                // because 60 + 1440 = 1500 is below 1800.
                val da = durMin(a.start, a.end)
                val db = durMin(b.start, b.end)
                val s1 = a.start
                val e1 = a.start + da
                val s2 = b.start
                val e2 = b.start + db
                return da >= 1440 || db >= 1440 ||
                    (s1 < e2 && s2 < e1) ||
                    (e1 > 1440 && s2 + 1440 < e1) ||
                    (e2 > 1440 && s1 + 1440 < e2)
            }
            // Each unordered pair is tested once. Every overlapping pair that is not an exact copy
            // adds one.
            for (x in shiftsOfDay.indices) {
                for (y in x + 1 until shiftsOfDay.size) {
                    val a = shiftsOfDay[x]
                    val b = shiftsOfDay[y]
                    if (overlaps(a, b)) {
                        // الشفتين المتطابقين اتحسبوا فوق كتكرار، مش تعارض
                        val identical = a.job == b.job && a.start == b.start && a.end == b.end
                        // Exact copies were already counted in dupShifts, so one pair is never
                        // counted as both.
                        if (!identical) overlapDays++
                    }
                }
            }
        }
        val total = dupShifts + overlapDays
        val status = when {
            overlapDays > 0 -> Status.BAD
            dupShifts > 0 -> Status.WARN
            else -> Status.OK
        }
        val detail = when {
            overlapDays > 0 ->
                "$overlapDays شفت متزامن مع شفت تاني في نفس اليوم (مستحيل يكونوا الاتنين)، و$dupShifts شفت مكرر. افتح اليوم من التقويم وامسح الزيادة."
            dupShifts > 0 ->
                "$dupShifts شفت مكرر (نفس اليوم ونفس الوقت). افتح اليوم من التقويم وامسح الزيادة."
            else -> "مفيش شفت مكرر ولا شفتين متزامنين."
        }
        return Item("شفتات مكررة", status, total, detail)
    }

    private fun offCheck(i: Input): Item {
        val off = offSet(i)
        var conflict = 0
        // A day off with saved override shifts counts once, however many shifts it holds. The
        // item's count is the number of days off, not the number of conflicts.
        for (key in off) {
            val shifts = i.overrides[key].orEmpty()
            if (shifts.isNotEmpty()) conflict++
        }
        val status = when {
            conflict > 0 -> Status.WARN
            else -> Status.OK
        }
        val detail = when {
            conflict > 0 ->
                "$conflict يوم متعلّم أجازة وفيه شفتات محفوظة جواه، فالشفتات دي مش ظاهرة في التقويم. امسح الأجازة عن اليوم ده أو امسح الشفت."
            off.isEmpty() -> "مفيش أيام أجازة مسجلة."
            else -> "${off.size} يوم أجازة مسجل، ومالهمش تنبيهات."
        }
        return Item("الأجازات", status, off.size, detail)
    }

    private fun moneyCheck(i: Input): Item {
        // عدد شفتات كل وظيفة في الشهر ده والشهرين اللي بعده
        val rangeStart = i.today.withDayOfMonth(1)
        // The window runs from the 1st of the current month to the last day of the second month
        // after it: three whole calendar months, whatever today's day of month is.
        val rangeEnd = rangeStart.plusMonths(3).minusDays(1)
        val countByJob = mutableMapOf<String, Int>()
        var d = rangeStart
        while (!d.isAfter(rangeEnd)) {
            // countByJob is used only by the third rule below, so a zero price warns only when the
            // job has shifts in the window.
            for (s in shiftsOn(i, d)) countByJob[s.job] = (countByJob[s.job] ?: 0) + 1
            d = d.plusDays(1)
        }
        var broken = 0
        var zeroPay = 0
        // Each job lands in at most one bucket, checked in order. First, an unknown payMode or
        // negative pay is broken. Next, a shift-paid job with positive pay but no base hours
        // warns. Last, a job with no pay but with shifts in the window warns.
        for (j in i.jobs) {
            // سعر سالب أو طريقة حساب مش معروفة
            if (j.pay < 0 || j.payMode !in setOf("package", "shift", "hour")) {
                broken++
            } else if (j.payMode == "shift" && j.baseHours <= 0 && j.pay > 0) {
                // حساب بالشفت والساعات الأساسية صفر
                zeroPay++
            } else if (j.pay <= 0 && (countByJob[j.id] ?: 0) > 0) {
                // وظيفة عليها شفتات في النطاق وسعرها صفر، فالشفتات بتتحسب بصفر
                zeroPay++
            }
        }
        val status = when {
            broken > 0 -> Status.BAD
            zeroPay > 0 -> Status.WARN
            else -> Status.OK
        }
        val detail = when {
            broken > 0 ->
                "$broken وظيفة سعرها غير سليم. راجع المبلغ وطريقة الحساب في الإعدادات، وإلا الإجمالي هيطلع غلط."
            zeroPay > 0 ->
                "$zeroPay وظيفة عليها شفتات وملهاش سعر متسجل، فالشفتات بتتحسب بصفر. اكتب المبلغ في الإعدادات لو محتاج تحسب الفلوس."
            else -> "كل الوظايف ليها سعر وطريقة حساب سليمة."
        }
        return Item("الفلوس", status, broken + zeroPay, detail)
    }

    private fun monthCheck(i: Input): Item {
        // These are the current month and the next two. Each is counted over all its days, not
        // only from today onward.
        val months = listOf(YearMonth.from(i.today), YearMonth.from(i.today).plusMonths(1), YearMonth.from(i.today).plusMonths(2))
        val counts = mutableListOf<Int>()
        var emptyMonths = 0
        var noShiftsInfo = 0 // مجموع الشفتات في التلات شهور
        for (ym in months) {
            var c = 0
            for (day in 1..ym.lengthOfMonth()) c += shiftsOn(i, ym.atDay(day)).size
            counts.add(c)
            if (c == 0) emptyMonths++
            else if (c > 0) noShiftsInfo += c
        }
        val names = months.map { MONTH_AR[it.monthValue - 1] }.joinToString("، ")
        val status = when {
            // All three months empty is BAD; one or two empty months only warn.
            emptyMonths == months.size -> Status.BAD
            emptyMonths > 0 -> Status.WARN
            else -> Status.OK
        }
        val detail = when {
            emptyMonths == months.size ->
                "التلات شهور ($names) فاضيين تمامًا — مفيش نمط بيغطيهم ومفيش شفتات مسجلة. ضيف نمط أو سجل الشفتات."
            emptyMonths > 0 ->
                "$emptyMonths شهر من ($names) فاضي تمامًا. راجع النمط أو سجل شفتات الشهر ده."
            else -> "$names فيهم $noShiftsInfo شفت متوقع."
        }
        // The count is the total number of shifts over the three months; empty months add zero.
        return Item("تغطية الشهور", status, noShiftsInfo, detail)
    }

    private fun alarmCheck(i: Input): Item {
        val schedule = try {
            // Plans alarms over the 45 days from now. If planning throws, the schedule is null
            // and the item reports that failure.
            ShiftAlarms.plan(i.jobs, i.patterns, i.overrides, offSet(i), i.now, 45)
        } catch (_: Throwable) {
            null
        }
        val reasons = mutableListOf<String>()
        if (!i.notifAllowed) reasons.add("الإشعارات مقفولة للتطبيق")
        if (!i.exactAllowed) reasons.add("المنبهات الدقيقة مش مسموحة")
        // Status depends on the two permission flags and on planning. An empty schedule still
        // reports OK.
        val status = when {
            reasons.isNotEmpty() || schedule == null -> Status.BAD
            else -> Status.OK
        }
        val detail = when {
            reasons.isNotEmpty() ->
                "${reasons.joinToString("، ")}، فمفيش تنبيه هيوصل قبل الشفت. افتح الإعدادات ← «تنبيهات الشفت» واسمح بيهم."
            schedule == null -> "حساب التنبيهات فشل على البيانات المحفوظة، فمفيش تنبيه هيتجدول. راجع الأنماط والشفتات."
            schedule.isEmpty() -> "مفيش تنبيهات مستحقة في الـ45 يوم الجاية لأن مفيش شفتات مسجلة فيهم."
            else -> "${schedule.size} تنبيه مستحق في الـ45 يوم الجاية (٨ بالليل قبل الشفت وقبلها بساعة)."
        }
        return Item("التنبيهات", status, schedule?.size ?: 0, detail)
    }

    /**
     * Counts rows that point to a missing job, carry an unparseable date key, or hold a shift time
     * outside 0..1439. A missing on-device snapshot is noted separately.
     */
    private fun storageCheck(i: Input): Item {
        val problems = mutableListOf<String>()
        val jobIds = i.jobs.map { it.id }.toSet()
        var badRows = 0
        for (p in i.patterns) {
            if (p.job !in jobIds) badRows++
        }
        for ((key, list) in i.overrides) {
            if (runCatching { LocalDate.parse(key) }.isFailure) badRows++
            for (s in list) {
                // One shift can add two here: once for an unknown job and once for a bad time.
                if (s.job !in jobIds) badRows++
                if (s.start !in 0..<1440 || s.end !in 0..<1440) badRows++
            }
        }
        // Note keys must parse as dates; the note text itself is not checked.
        for (k in i.notes.keys) {
            if (runCatching { LocalDate.parse(k) }.isFailure) badRows++
        }
        if (!i.hasSnapshot) problems.add("مفيش نسخة محفوظة على الهاتف")
        // Bad rows outrank the missing snapshot, which alone only warns.
        val status = when {
            badRows > 0 -> Status.BAD
            problems.isNotEmpty() -> Status.WARN
            else -> Status.OK
        }
        val detail = when {
            badRows > 0 && problems.isNotEmpty() ->
                "$badRows صف مش سليم (بيشاور على وظيفة مش موجودة، أو وقته بره اليوم، أو مكرر)، وكمان مفيش نسخة محفوظة على الهاتف. خد نسخة احتياطية الأول قبل أي تصليح."
            badRows > 0 ->
                "$badRows صف مش سليم (بيشاور على وظيفة مش موجودة، أو وقته بره اليوم). خد نسخة احتياطية، وبعدين امسح الصفوف دي من التقويم."
            problems.isNotEmpty() ->
                "مفيش نسخة محفوظة على الهاتف. خد نسخة من «النسخ المحفوظة والاسترجاع» عشان تقدر ترجع لو حصل حاجة."
            else -> "البيانات كلها سليمة، وفيه نسخة محفوظة على الهاتف."
        }
        // The count adds the bad rows to the snapshot problems, of which there is at most one.
        return Item("سلامة التخزين", status, badRows + problems.size, detail)
    }

    /** التاريخ بأسماء الشهور العربية. */
    fun dateText(d: LocalDate): String =
        "${d.dayOfMonth} ${MONTH_AR[d.monthValue - 1]} ${d.year}"
}

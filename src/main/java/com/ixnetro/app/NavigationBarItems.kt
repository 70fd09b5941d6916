/*
 * Shows one bottom navigation item per pair in items and keeps the chosen index in the shared tab
 * state. Tapping item i writes i to tab, and the item whose index equals tab.intValue is drawn
 * selected in green.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.NavigationBarItems(tab: MutableIntState) {
    // List order fixes each tab's index, so the first pair is 0 and the third is 2.
    val items = listOf("🗓" to "التقويم", "⤓" to "PDF الشهر", "⚙" to "الإعدادات")
    items.forEachIndexed { i, (ic, lb) ->
        val sel = tab.intValue == i
        // remember(i) keeps one click lambda per index across recompositions.
        NavigationBarItem(selected = sel, onClick = remember(i) { { tab.intValue = i }
                    },
            icon = { NavItemIcon(ic to lb) }, label = { NavItemLabel(ic to lb, i, tab) },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = green, selectedTextColor = green,
                indicatorColor = plate,
                unselectedTextColor = mut
            ))
    }
}

@Composable
internal fun NavItemIcon(item: Pair<String, String>) = Text(item.first, fontSize = 18.sp)

@Composable
internal fun NavItemLabel(item: Pair<String, String>, index: Int, tab: MutableIntState) =
    Text(item.second, fontFamily = plex, fontSize = 11.sp, fontWeight = if (tab.intValue == index) FontWeight.Bold else FontWeight.Normal)

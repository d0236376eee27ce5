/*
 * Renders a tap-to-open dropdown. A box shows the item at selectedIndex and toggles a saveable
 * open flag; while the flag is true, a popup lists every item in a scrollable, height-capped
 * column with alternating backgrounds. Clicking an item reports its index through onItemClick and
 * closes the popup. The displayed selection comes only from the selectedIndex parameter, so the
 * caller must pass the new index back in for the label to change.
 */
package com.solmenia.magpie.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.solmenia.magpie.ui.theme.MagpieTheme

/**
 * Composable for a drop down menu for any list of [itemList]. Use [modifier] to
 * add a modifier to the selected/initial item and to the dropdown popup.
 * [itemTextColor] and [selectedTextColor] are the text colors for the
 * non-selected and selected items, respectively. [itemColor] and [itemColor2]
 * are the background colors for individual items in the dropdown popup.
 * [backgroundColor] is the background color for the selected item.
 * [onItemClick] exposes the index of a selected item in the popup.
 * Requires an [itemList], [selectedIndex] which is the default selected index
 * from the list.
 */
@Composable
fun DropdownList(
    itemList: List<String>,
    selectedIndex: Int,
    backgroundColor: Color,
    itemColor: Color,
    itemColor2: Color,
    selectedTextColor: Color,
    itemTextColor:Color,
    fontSize: TextUnit,
    modifier: Modifier,
    onItemClick: (Int) -> Unit,
) {
    // rememberSaveable keeps the open or closed state across configuration changes, and the list
    // starts closed.
    var showDropdown by rememberSaveable { mutableStateOf(false) }
    // Created outside the if block, so the scroll position survives while the popup is hidden and
    // is restored when it reopens.
    val scrollState = rememberScrollState()
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The caller's modifier is applied both here and to the popup column. With the preview's
        // modifier, height(25.dp) precedes heightIn(max = 100.dp), so the popup column is also
        // 25dp tall.
        Box(
            modifier = modifier
                .background(backgroundColor)
                .clickable { showDropdown = !showDropdown },
            contentAlignment = Alignment.Center
        ) {
            // Throws IndexOutOfBoundsException when selectedIndex is outside itemList, which
            // includes any index into an empty list.
            Text(
                text = itemList[selectedIndex],
                modifier = Modifier.padding(8.dp),
                color = selectedTextColor,
                fontSize = fontSize,
                textAlign = TextAlign.Center
            )
        }
        // The popup is positioned relative to this box, which the outer column places below the
        // selected item.
        Box(contentAlignment = Alignment.TopStart) {
            if (showDropdown) {
                // No onDismissRequest is given, so tapping outside does not close the list. Only
                // toggling the flag from the selected box or an item does.
                // excludeFromSystemGesture keeps the popup's area out of system gesture regions.
                Popup(
                    alignment = Alignment.TopCenter,
                    properties = PopupProperties(
                        excludeFromSystemGesture = true
                    )
                ) {
                    Column(
                        modifier = modifier
                            .heightIn(max = 100.dp) // bounded height so the scrollable column is not unbounded
                            .verticalScroll(scrollState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Even indices use itemColor and odd ones use itemColor2, so four items
                        // alternate in the order itemColor, itemColor2, itemColor, itemColor2.
                        itemList.forEachIndexed { index, text ->
                            Box(
                                modifier = Modifier
                                    .background(if (index % 2 == 0) itemColor else itemColor2)
                                    .fillMaxWidth()
                                    .clickable {
                                        // The index is reported before the popup closes. A caller
                                        // that updates selectedIndex sees the label change on the
                                        // next recomposition.
                                        onItemClick(index)
                                        // The popup only exists while showDropdown is true, so
                                        // this toggle always sets it to false.
                                        showDropdown = !showDropdown
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = text,
                                    modifier = Modifier.padding(4.dp),
                                    color = itemTextColor,
                                    fontSize = fontSize
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows "Item One" as the selected label because selectedIndex is 0.
 */
@Preview
@Composable
fun DropdownListPreview() {
    MagpieTheme {
        DropdownList(
            itemList = listOf("Item One", "Item Two", "Item Three", "Item Four"),
            selectedIndex = 0,
            backgroundColor = MaterialTheme.colorScheme.primary,
            itemColor = MaterialTheme.colorScheme.primary,
            itemColor2 = MaterialTheme.colorScheme.secondary,
            selectedTextColor = Color.White,
            itemTextColor = Color.White,
            fontSize = 16.sp,
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .height(25.dp),
            onItemClick = { }
        )
    }
}

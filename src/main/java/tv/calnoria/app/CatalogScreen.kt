package tv.calnoria.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

/**
 * Direct TV, Films and Séries: the category rail beside the grid of the chosen category's items.
 * "Ajoutés récemment" shows the newest ids first.
 */
@Composable
fun CatalogScreen(title: String, items: List<StreamItem>, cats: List<Category>, onOpen: (StreamItem) -> Unit, dc: DeviceClass) {
    val cat = remember(title) { mutableStateOf<String?>(null) }
    val gridFocus = remember { FocusRequester() }
    val shown = remember(items, cat.value) {
        when (cat.value) {
            null -> items
            "__recent__" -> items.sortedByDescending { it.stream_id + it.series_id }.take(40)
            else -> items.filter { it.category_id == cat.value }
        }
    }
    Row(Modifier.padding(12.dp)) {
        LazyColumn(Modifier.width(if (dc == DeviceClass.PHONE) 130.dp else 250.dp).fillMaxHeight()) {
            item(key = "all") { CatalogAllItem(cat, gridFocus)(this) }
            item(key = "recent") { CatalogRecentItem(cat, gridFocus)(this) }
            val content = CatalogCategoryItem(cats, title, cat, gridFocus)
            items(cats.size, key = CatalogItemKey({ (it as Category).category_id }, cats), contentType = CatalogItemType(CatalogDefaultContentType, cats)) { i -> content(this, i) }
        }
        LazyVerticalGrid(
            GridCells.Adaptive(if (dc == DeviceClass.PHONE) 120.dp else 160.dp),
            Modifier.weight(1f).focusRequester(gridFocus),
            contentPadding = PaddingValues(start = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(shown.size, key = { i -> "${shown[i].kind}:${shown[i].stream_id}:${shown[i].series_id}" }) { i -> ContentCard(shown[i], onOpen, dc, false) }
        }
    }
}

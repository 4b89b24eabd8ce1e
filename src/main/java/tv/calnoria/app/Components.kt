package tv.calnoria.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.URLEncoder

val Red = Color(0xFFE50914)
val CardBg = Color(0xFF1B2231)
val Muted = Color(0xFF9AA3B2)

/** A row of the category rails: white while focused, red while selected. */
@Composable
fun VerticalCategory(label: String, selected: Boolean, onClick: () -> Unit, onFocus: (() -> Unit)?) {
    val focused = remember { mutableStateOf(false) }
    Text(
        label,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 1.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused.value) Color.White else if (selected) Red else Color.Transparent)
            .onFocusChanged(FocusStateListener(focused))
            // After the choice, onFocus hands the focus on to the content beside the rail.
            .clickable { onClick(); runCatching { onFocus?.invoke() } }
            .padding(horizontal = 12.dp, vertical = 7.dp),
        color = if (focused.value) Color.Black else Color.White,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** An entry of the sections menu. */
@Composable
fun FocusMenuItem(label: String, selected: Boolean, onClick: () -> Unit) = VerticalCategory(label, selected, onClick, null)

/** A setting: its title on the left, its current value on the right; a click changes it. */
@Composable
fun SettingButton(title: String, value: String, onClick: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (focused.value) Color.White else CardBg)
            .onFocusChanged(FocusStateListener(focused))
            .clickable(onClick = onClick)
            .padding(16.dp),
        Arrangement.SpaceBetween, Alignment.CenterVertically,
    ) {
        Text(title, color = if (focused.value) Color.Black else Color.White, fontWeight = FontWeight.Bold)
        Text(value, color = if (focused.value) Color.Black else Red)
    }
}

fun saveSettingsPref(prefs: SharedPreferences, key: String, value: String) {
    prefs.edit().putString(key, value).apply()
}

@Composable
fun RedButton(text: String, onClick: () -> Unit) {
    Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = Red, contentColor = Color.White)) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}

/** "label : value", nothing when the value is blank. */
@Composable
fun InfoLine(label: String, value: String?) {
    if (value.isNullOrBlank()) return
    Text("$label : $value", modifier = Modifier.padding(top = 4.dp), color = Muted, fontSize = 14.sp)
}

/** Opens a search for the title's trailer in the browser or the video app. */
fun openTrailer(ctx: Context, name: String) {
    val q = URLEncoder.encode("$name bande annonce", "UTF-8")
    runCatching {
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=$q")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

package tv.calnoria.app

/**
 * The flag emoji of the country a live bouquet is named for ("France | TNT" gives 🇫🇷), "" when
 * no part of the name is a country.
 */
fun bouquetCountryFlag(name: String): String {
    val parts = listOf(name) + name.split(Regex("[|:/()\\[\\]-]+"))
    val code = parts.map { it.trim() }.filter { it.isNotEmpty() }.firstNotNullOfOrNull { CountryFlagResolver.code(it) } ?: return ""
    return code.take(2).uppercase().map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
}

package tv.calnoria.app

/**
 * Two non-numeric strings compare as equal, and so does "2147483647" with them.
 */
class NumericStringComparator : Comparator<String> {

    // Strings that are not integers sort after all numeric ones.
    override fun compare(
        a: String,
        b: String,
    ): Int = compareValues(a.toIntOrNull() ?: Int.MAX_VALUE, b.toIntOrNull() ?: Int.MAX_VALUE)
}

package tv.calnoria.app

internal class WideShellSectionClick(
    private val setSection: (String) -> Unit,
    private val section: String,
) : () -> Unit {
    /**
     * section is fixed when the object is built, so every click sets that section.
     */
    override fun invoke() {
        setSection(section)
    }
}

/*
 * Maps a team or country name to a logo reference. resolve first tries CountryFlagResolver. It
 * then looks for a whole-word match against club aliases, which gives a prefixed club slug. Last,
 * it looks for a substring match against country names, which gives a flag image address built
 * from a two-part country code. It returns null when none of these match. Both tables are keyed by
 * text already in norm's form, so the name is normalized before it is compared.
 */
package tv.calnoria.app

import java.text.Normalizer

object TeamLogoResolver {
    /**
     * Keys are in the form norm produces, and several aliases share one slug.
     */
    private val footMercatoClubs = mapOf(
        "psg" to "psg",
        "paris sg" to "psg",
        "paris saint germain" to "psg",
        "real madrid" to "real-madrid",
        "real" to "real-madrid",
        "rma" to "real-madrid",
        "barcelona" to "fc-barcelone",
        "barcelone" to "fc-barcelone",
        "barca" to "fc-barcelone",
        "fc barcelona" to "fc-barcelone",
        "marseille" to "olympique-de-marseille",
        "om" to "olympique-de-marseille",
        "arsenal" to "arsenal",
        "chelsea" to "chelsea",
        "liverpool" to "liverpool",
        "manchester united" to "manchester-united",
        "man united" to "manchester-united",
        "man utd" to "manchester-united",
        "manchester city" to "manchester-city",
        "man city" to "manchester-city",
        "ac milan" to "ac-milan",
        "milan" to "ac-milan",
        "inter milan" to "inter-milan",
        "inter" to "inter-milan",
        "juventus" to "juventus",
        "bayern" to "bayern-munich",
        "bayern munich" to "bayern-munich",
        "dortmund" to "borussia-dortmund",
        "atletico madrid" to "atletico-madrid",
        "benfica" to "benfica",
        "porto" to "fc-porto",
        "napoli" to "napoli",
        "roma" to "as-roma",
    )

    /**
     * Keys are tested as plain substrings in insertion order, so the first key found inside the
     * name decides; English and French spellings map to the same code.
     */
    private val flags = mapOf(
        "tunisia" to "tn", "tunisie" to "tn",
        "egypt" to "eg", "egypte" to "eg",
        "morocco" to "ma", "maroc" to "ma",
        "algeria" to "dz", "algerie" to "dz",
        "cameroon" to "cm", "cameroun" to "cm",
        "kenya" to "ke",
        "guinea" to "gn", "guinee" to "gn",
        "congo dr" to "cd", "congo" to "cd",
        "france" to "fr",
        "spain" to "es", "espagne" to "es",
        "italy" to "it", "italie" to "it",
        "england" to "gb-eng",
        "denmark" to "dk", "danemark" to "dk",
        "portugal" to "pt",
        "greece" to "gr", "grece" to "gr",
        "netherlands" to "nl", "pays bas" to "nl",
        "wales" to "gb-wls",
        "norway" to "no", "norvege" to "no",
        "germany" to "de", "allemagne" to "de",
        "serbia" to "rs", "serbie" to "rs",
        "ireland" to "ie", "irlande" to "ie",
        "austria" to "at", "autriche" to "at",
        "croatia" to "hr", "croatie" to "hr",
        "switzerland" to "ch", "suisse" to "ch",
        "slovenia" to "si", "slovenie" to "si",
        "bosnia" to "ba",
        "hungary" to "hu", "hongrie" to "hu",
        "georgia" to "ge",
        "belgium" to "be", "belgique" to "be",
        "turkey" to "tr", "turquie" to "tr",
    )

    private fun norm(name: String): String {
        var s = name.lowercase()
        s = Normalizer.normalize(s, Normalizer.Form.NFD)
        s = s.replace(Regex("\\p{M}+"), "")
        // Removes a "u" together with the digits after it, so "France U21" ends as "france".
        s = s.replace(Regex("u\\d+"), "")
        s = s.replace(Regex("[^a-z0-9 ]"), " ")
        return s.replace(Regex("\\s+"), " ").trim()
    }

    fun resolve(name: String): String? {
        // The flag resolver's answer is returned unchanged, before any normalization.
        CountryFlagResolver.url(name)?.let { return it }
        // For example, "Man. Utd" becomes "man utd", which equals a key and yields the
        // manchester-united slug.
        val nn = norm(name)

        // Longest keys first so specific names win over short aliases; a key matches whole words
        // only, so "om" does not match "como".
        footMercatoClubs.entries
            .sortedByDescending { it.key.length }
            .firstOrNull { nn == it.key || " $nn ".contains(" ${it.key} ") }
            ?.let { return "footmercato:${it.value}" }

        // Reached only when both CountryFlagResolver and the club table miss; for "Tunisie", nn is
        // "tunisie" and the code is "tn".
        flags.forEach { (needle, code) ->
            if (nn.contains(needle)) return "https://flagcdn.com/w320/$code.png"
        }
        return null
    }
}

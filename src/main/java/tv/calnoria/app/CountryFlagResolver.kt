/*
 * Resolves a team or country name to a lowercase ISO country code, or a UK nation code such as
 * gb-eng, and builds a flagcdn PNG URL from it. Table keys and incoming names go through the same
 * normalisation, so matching ignores case, accents, age and gender labels, and punctuation. The
 * table is built once, on the first lookup.
 */
package tv.calnoria.app

import java.text.Normalizer
import java.util.Locale

// Résout un nom d'équipe ou de sélection en un code pays ISO pour afficher le
// drapeau (flagcdn). Couvre les noms fr/en + alias courants ; les mentions
// d'âge (u15..u23) et de genre/sélection sont retirées avant la recherche.
object CountryFlagResolver {

    /**
     * Example: "Côte d'Ivoire U-20 Femmes" lowercases, loses its accents, drops "u-20" and
     * "femmes", then turns the apostrophe into a space, giving "cote d ivoire".
     */
    private fun norm(v: String): String {
        var s = v.lowercase(Locale.ROOT)
        s = Normalizer.normalize(s, Normalizer.Form.NFD).replace("\\p{M}+".toRegex(), "")
        // The optional space or hyphen lets "u20", "u 20" and "u-20" all match before punctuation
        // is collapsed.
        s = s.replace("\\b(u|under)[ -]?(15|16|17|18|19|20|21|23)\\b".toRegex(), " ")
        s = s.replace("\\b(women|woman|femmes|femme|feminin|feminine|men|hommes|national team|selection)\\b".toRegex(), " ")
        s = s.replace("[^a-z0-9]+".toRegex(), " ").replace("\\s+".toRegex(), " ").trim()
        return s
    }

    /**
     * Keys are the normalised English and French display names of every ISO country, each mapped
     * to its lowercase code.
     */
    private val aliases: Map<String, String> by lazy {
        val map = mutableMapOf<String, String>()
        for (cc in Locale.getISOCountries()) {
            val en = Locale("", cc).getDisplayCountry(Locale.ENGLISH)
            val fr = Locale("", cc).getDisplayCountry(Locale.FRENCH)
            if (en.isNotBlank()) map[norm(en)] = cc.lowercase(Locale.ROOT)
            if (fr.isNotBlank()) map[norm(fr)] = cc.lowercase(Locale.ROOT)
        }
        // This runs last, so these aliases replace any display-name key with the same text and add
        // the nation codes that getISOCountries does not list.
        map.putAll(
            mapOf(
                "usa" to "us", "united states" to "us", "etats unis" to "us",
                "uk" to "gb", "great britain" to "gb", "grande bretagne" to "gb",
                "south korea" to "kr", "korea republic" to "kr", "coree du sud" to "kr",
                "north korea" to "kp", "coree du nord" to "kp",
                "ivory coast" to "ci", "cote d ivoire" to "ci",
                "cape verde" to "cv", "cabo verde" to "cv",
                "dr congo" to "cd", "congo dr" to "cd", "congo kinshasa" to "cd", "rd congo" to "cd",
                "congo republic" to "cg", "congo brazzaville" to "cg",
                "czech republic" to "cz", "czechia" to "cz", "republique tcheque" to "cz", "tchequie" to "cz",
                "turkiye" to "tr", "turkey" to "tr", "turquie" to "tr",
                "eswatini" to "sz", "swaziland" to "sz",
                "myanmar" to "mm", "burma" to "mm", "birmanie" to "mm",
                "timor leste" to "tl", "east timor" to "tl",
                "palestine" to "ps", "palestinian territories" to "ps",
                "vietnam" to "vn", "viet nam" to "vn", "bolivia" to "bo", "venezuela" to "ve",
                "tanzania" to "tz", "moldova" to "md", "iran" to "ir", "syria" to "sy", "laos" to "la", "brunei" to "bn",
                "russia" to "ru", "russie" to "ru",
                "england" to "gb-eng", "angleterre" to "gb-eng",
                "scotland" to "gb-sct", "ecosse" to "gb-sct",
                "wales" to "gb-wls", "pays de galles" to "gb-wls",
                "northern ireland" to "gb-nir", "irlande du nord" to "gb-nir",
                "kosovo" to "xk"
            ),
        )
        map
    }

    /**
     * Null means the normalised name matched no key.
     */
    fun code(name: String): String? = aliases[norm(name)]

    /**
     * Also true for the UK nations, such as "wales".
     */
    fun isCountry(name: String): Boolean = code(name) != null

    fun url(name: String): String? = code(name)?.let { "https://flagcdn.com/w320/$it.png" }
}

/*
 * Describes one title's details as nullable fields, so any absent value stays null; some facts
 * appear under more than one field, such as releaseDate and releasedate, or duration,
 * duration_secs, runtime and episode_run_time.
 */
package tv.calnoria.app

data class ContentInfo(
    val name: String? = null,
    val movie_image: String? = null,
    val cover_big: String? = null,
    val backdrop_path: List<String>? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val releasedate: String? = null,
    val duration: String? = null,
    val duration_secs: Int? = null,
    val rating: String? = null,
    val youtube_trailer: String? = null,
    val tmdb_id: String? = null,
    val imdb_id: String? = null,
    val episode_run_time: String? = null,
    val runtime: String? = null,
)

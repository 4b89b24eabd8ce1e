package tv.calnoria.app

// Fiche film : détails et flux du film (movie_data).
data class MovieInfo(val info: ContentInfo? = null, val movie_data: StreamItem? = null)

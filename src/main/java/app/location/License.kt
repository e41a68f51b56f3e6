package app.location

/**
 * Plain value holder; equality and copy come from the data class.
 */
data class License(val name: String, val copyright: String, val license: String)

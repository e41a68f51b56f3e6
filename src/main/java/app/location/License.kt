package app.location

/**
 * Plain value holder; equality and copy come from the data class.
 */
internal data class License(val name: String, val copyright: String, val spdx: String)

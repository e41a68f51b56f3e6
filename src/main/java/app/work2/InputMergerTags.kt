package app.work2

/**
 * Holds one shared tag, built once when the object first loads.
 */
object InputMergerTags {
    /**
     * Log tag for input mergers.
     */
    val TAG: String = Logger.tagWithPrefix("InputMerger")
}

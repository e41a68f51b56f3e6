package net.af0.where.e2ee

import java.text.Normalizer

/**
 * Apply NFKC Unicode normalization to a name, so different Unicode representations of the same
 * character sequence produce the same string.
 */
fun normalizeName(name: String): String = Normalizer.normalize(name, Normalizer.Form.NFKC)

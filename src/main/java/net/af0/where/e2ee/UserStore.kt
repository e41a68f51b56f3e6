package net.af0.where.e2ee

import kotlinx.serialization.json.Json

/**
 * Unknown keys are ignored, so payloads with extra fields still decode.
 */
internal val json = Json {
    ignoreUnknownKeys = true
}

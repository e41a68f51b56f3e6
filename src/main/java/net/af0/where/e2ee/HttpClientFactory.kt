package net.af0.where.e2ee

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlin.time.Duration.Companion.seconds

fun createHttpClient(json: Json): HttpClient =
    HttpClient {
        install(ContentNegotiation) { json(json) }
        // Connecting may take 10 s, but the 30 s request limit caps the whole exchange even while
        // packets keep arriving.
        install(HttpTimeout) {
            connectTimeoutMillis = 10.seconds.inWholeMilliseconds // time until TCP connection can be established
            requestTimeoutMillis = 30.seconds.inWholeMilliseconds // time from sending request to receiving response
            socketTimeoutMillis = 30.seconds.inWholeMilliseconds // time between any network packets
        }
    }

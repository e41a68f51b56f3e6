/*
 * Maps the MailboxClient calls onto three HTTP requests, all made through call, which joins
 * baseUrl and the path, runs the request and returns the body text. sessionID is never sent; only
 * the mailbox id and, for puts, the message id reach the server. Payloads and ack lists go as JSON
 * in the mailboxJson format, and poll decodes the reply with decodeMailboxPayloads.
 */
package net.af0.where.e2ee

import io.ktor.client.HttpClient
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import io.ktor.http.encodeURLPathPart
import io.ktor.http.isSuccess
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * [MailboxClient] over HTTP at [baseUrl]: `PUT /inbox/<token>/<msgId>` posts a payload,
 * `GET /inbox/<token>` polls, `POST /inbox/<token>/ack` removes acknowledged ids. A timeout gives
 * [MailboxTimeoutException]; any other failure, an error status included, gives [NetworkException].
 */
class HttpMailboxClient(private val baseUrl: String, private val http: HttpClient) : MailboxClient {
    override suspend fun post(mailboxID: String, sessionID: String, payload: MailboxPayload) {
        // Only msgId is path-encoded; mailboxID goes into the path as given.
        call("/inbox/$mailboxID/${payload.msgId.encodeURLPathPart()}", HttpMethod.Put) {
            setBody(TextContent(mailboxJson.encodeToString(MailboxPayload.serializer(), payload), ContentType.Application.Json))
        }
    }

    override suspend fun poll(mailboxID: String, sessionID: String): List<MailboxPayload> =
        decodeMailboxPayloads(call("/inbox/$mailboxID", HttpMethod.Get) {})

    /**
     * A single id is acked through the same POST, as a list of one.
     */
    override suspend fun ackId(mailboxID: String, sessionID: String, serverMsgId: String) =
        ackIds(mailboxID, sessionID, listOf(serverMsgId))

    override suspend fun ackIds(mailboxID: String, sessionID: String, serverMsgIds: List<String>) {
        call("/inbox/$mailboxID/ack", HttpMethod.Post) {
            setBody(TextContent(mailboxJson.encodeToString(ListSerializer(String.serializer()), serverMsgIds), ContentType.Application.Json))
        }
    }

    private suspend fun call(path: String, verb: HttpMethod, configure: HttpRequestBuilder.() -> Unit): String {
        val response =
            try {
                // Trimming the trailing slash means a base ending in "/" and a path starting with
                // "/inbox" meet with a single slash.
                http.request(baseUrl.trimEnd('/') + path) {
                    method = verb
                    configure()
                }
            } catch (e: HttpRequestTimeoutException) {
                // The timeout types are caught ahead of IOException because the socket ones extend
                // it and would otherwise be reported as NetworkException.
                throw MailboxTimeoutException(e)
            } catch (e: ConnectTimeoutException) {
                throw MailboxTimeoutException(e)
            } catch (e: SocketTimeoutException) {
                throw MailboxTimeoutException(e)
            } catch (e: IOException) {
                // Exceptions other than these, cancellation among them, pass through unchanged.
                throw NetworkException("${verb.value} $path failed: ${e.message}", e)
            }
        // The status is checked after the request returns, so a 4xx or 5xx reply becomes a
        // NetworkException carrying only the code, and its body is not read.
        if (!response.status.isSuccess()) throw NetworkException("${verb.value} $path failed: HTTP ${response.status.value}")
        return response.bodyAsText()
    }
}

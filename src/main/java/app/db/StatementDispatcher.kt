/*
 * Packs many unrelated callbacks into one Function1, picked by an integer selector. Some cases
 * report a changed table name to a change listener, one reads a cursor column, one binds a
 * statement, and the rest set up HTTP client plugins: interceptors, response validation, error
 * handlers and Accept-Charset rendering. Each case casts its argument to the type it expects, so a
 * wrong pairing of selector and argument throws ClassCastException. Most cases return Unit;
 * selectors 1, 23 and 24 return a value.
 */
package app.db

import app.location.charsetName
import client.ApiClient
import client.ClientConfig
import client.ValidationStep
import httprequest.RequestBuilder
import interceptors.InterceptorBlock
import pluginapi.ClientPluginScope
import pluginapi.CommonHooks
import plugins.AcceptCharsetStep
import plugins.CharsetComparator
import plugins.ClientInterceptor
import plugins.DefaultValidator
import plugins.ExceptionHandlerStep
import plugins.ExpectSuccessSetup
import plugins.PlainTextConfig
import plugins.PluginKeys
import plugins.ResponseDecodeStep
import plugins.SendHandler
import plugins.ValidatorConfig
import plugins.ValidatorHook
import requestpipeline.RequestPhases
import responsepipeline.ResponsePhases
import settings.ConfigResult
import settings.ConfigState
import sqldriver.SqlCursor
import sqldriver.SqlStatement
import kotlin.math.roundToInt
import kotlin.random.Random

internal class StatementDispatcher(
    private val selector: Int,
) : Function1<Any?, Any?> {
    /**
     * Ignores config and uses selector 26, the validator setup.
     */
    constructor(config: ClientConfig) : this(26)

    override fun invoke(it: Any?): Any? {
        when (selector) {
            0 -> { val emit = it as (String) -> Unit
                emit("DeviceBinding")
                return Unit
}
            // Reads column 0 as text and throws if the cursor holds null there.
            1 -> { val data = it as SqlCursor
                return data.getString(0)!!
}
            // Binds the constant 100 to the first parameter.
            2 -> {
                val data = it as SqlStatement
                data.bindLong(0, 100L)
                return Unit
}
            // Selectors 3 to 16 and 6 to 8 all report a table name; AppQueries relies on these
            // mappings.
            3, 4, 5 -> {(it as (String) -> Unit)("DiagnosticEvents")
                return Unit
 }
            14, 16, 15, 13, 12 -> { val data = it as (String) -> Unit
                data("Outbox")
                return Unit
 }
            // Selectors 17, 19 and 22 only check the argument type and return Unit.
            17 -> { it as Boolean
                return Unit
}
            // Adds one request interceptor, then two response interceptors in this order on the
            // same phase.
            18 -> {
                val client = it as ApiClient
                client.requestPipeline.intercept(RequestPhases.requestPhase, InterceptorBlock(3, null, 3))
                val interceptor = ClientInterceptor(client, null)
                val pipeline = client.responsePipeline
                val phase = ResponsePhases.responsePhase
                pipeline.intercept(phase, interceptor)
                pipeline.intercept(phase, InterceptorBlock(3, null, 4))
                return Unit
}
            19 -> {
                (it as RequestBuilder)
                return Unit
}
            20 -> {
                return Unit
}
            // Resets the state to active, clearing the paused and pending flags.
            21 -> {
                val state = it as ConfigState
                state.paused = false
                state.pending = false
                state.active = true
                return Unit
}
            22 -> { it as ConfigResult
                return Unit
}
            23 -> {
                // Random value in [65536, 2147483648)
                val version = Random.nextInt(2147418112) + 65536
                // The largest result is 2147418111 + 65536 = 2147483647, so the sum never
                // overflows Int.
                return version
}
            // Returns a Boolean, not Unit, telling whether the argument was null.
            24 -> return it == null
            25 -> { val scope = it as ClientPluginScope
                scope.put(PluginKeys.onSend, SendHandler(3, null))
                scope.put(PluginKeys.onResponse, ValidatorHook(2, null))
                return Unit
}
            // Disables expectSuccess and adds a default response validator.
            26 -> {
                val config = it as ValidatorConfig
                config.expectSuccess = false
                val validator = DefaultValidator(2, null)
                config.responseValidators.add(validator)
                return Unit
}
            // Hooks an interceptor into the receive phase of the client.
            27 -> {
                val scope = it as ClientPluginScope
                val pipeline = scope.client.receivePipeline
                pipeline.intercept(ResponsePhases.receivePhase, InterceptorBlock(3, null, 5))
                return Unit
}
            28 -> {
                val scope = it as ClientPluginScope
                val config = scope.pluginConfig as ValidatorConfig
                // Copies the lists so hooks keep the validators and handlers present now, even if
                // the config changes later.
                val validators = config.responseValidators.toList()
                val handlers = config.exceptionHandlers.toList()
                val expectSuccess = config.expectSuccess
                scope.put(CommonHooks.setupRequest, ExpectSuccessSetup(expectSuccess, null))
                scope.put(CommonHooks.validateResponse, ValidationStep(validators, null, 2))
                // The same handler list serves request and receive errors; the last argument, 0 or
                // 1, picks which.
                scope.put(PluginKeys.onRequestError, ExceptionHandlerStep(handlers, null, 0))
                scope.put(PluginKeys.onReceiveError, ExceptionHandlerStep(handlers, null, 1))
                return Unit
}
            9, 10, 11 -> { val data = (it as (String) -> Unit)
                data("PendingInvites")
                return Unit
  }
            6, 8, 7 -> { val data = (it as (String) -> Unit)
                data("Friends")
                return Unit
  }
            else -> {
                // Builds the Accept-Charset value from the plugin config and picks the charset
                // used to render requests.
                val scope = it as ClientPluginScope
                val config = scope.pluginConfig as PlainTextConfig
                val withQuality = config.charsetQuality.toList().sortedWith(CharsetComparator(1))
                val withoutQuality = config.charsets
                    .filter { charset -> !config.charsetQuality.containsKey(charset) }
                    .sortedWith(CharsetComparator(0))
                // Charsets without a quality come first, then the weighted ones with ";q="
                val builder = StringBuilder()
                // A comma is added only before each entry after the first.
                for (charset in withoutQuality) {
                    if (builder.length > 0) {
                        builder.append(",")
                    }
                    builder.append(charsetName(charset))
                }
                for ((charset, quality) in withQuality) {
                    if (builder.length > 0) {
                        builder.append(",")
                    }
                    val weight = quality.toDouble()
                    // Throws IllegalStateException if a quality lies outside 0 to 1.
                    check(0.0 <= weight && weight <= 1.0)
                    // Rounds to two decimals: quality 0.456 gives roundToInt of 45.6, which is 46,
                    // so 0.46.
                    val rounded = (100 * quality).roundToInt() / 100.0
                    builder.append(charsetName(charset) + ";q=" + rounded)
                }
                val fallback = config.responseCharsetFallback
                // With no charsets at all, the header holds only the fallback charset.
                if (builder.length == 0) {
                    builder.append(charsetName(fallback))
                }
                val acceptValue = builder.toString()
                // Prefers the first unweighted charset, then the first weighted one, then UTF-8.
                val requestCharset = withoutQuality.firstOrNull()
                    ?: withQuality.firstOrNull()?.first
                    ?: Charsets.UTF_8
                scope.put(PluginKeys.onRender, AcceptCharsetStep(acceptValue, requestCharset, null))
                scope.put(CommonHooks.transformBody, ResponseDecodeStep(fallback, null))
                return Unit
            }
        }
    }
}

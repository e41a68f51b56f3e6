/*
 * Carries a caller-supplied message on a MalformedInputException whose input length is fixed at 0.
 */
package app.text

import java.nio.charset.MalformedInputException

class MessageException(override val message: String) : MalformedInputException(0)

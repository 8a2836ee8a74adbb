/*
 * Answers Flutter text-processing calls in two groups chosen by the constructor's variant. The
 * first group normalizes text to NFC and strictly decodes byte arrays. Decoding replies null when
 * the bytes or charset cannot be used, rather than replying with an error. Both groups also
 * validate lists of strings and pass them, with the handler and the pending result, to a
 * SortKeysTask on SearchKeyBuilder's executor. Those calls get no reply from this method.
 */
package app.bridge

import android.os.Handler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.text.Normalizer

internal class TextChannelHandler(private val handler: Handler, private val variant: Int) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (variant) {
            // Every element of the list must be a String, and an empty list passes. Once
            // dispatched, this method does not reply on the result itself.
            0 -> when (call.method) {
                "normalizeLyricsNames", "foldNameBases", "foldDiacriticBases" -> {
                    (call.arguments as? List<*>)?.takeIf { values -> values.all { it is String } }
                        ?.map { it as String }
                        ?.let { names -> SearchKeyBuilder.executor.execute(SortKeysTask(call.method, names, handler, result, 1)) }
                        ?: result.error("invalid_arguments", "Expected a list of names.", null)
                }
                "normalizeNfc" -> {
                    val text = call.arguments as? String ?: return result.error("invalid_arguments", "Expected text.", null)
                    result.success(Normalizer.normalize(text, Normalizer.Form.NFC))
                }
                "decodeGb18030" -> {
                    val bytes = call.arguments as? ByteArray ?: return result.error("invalid_arguments", "Expected bytes.", null)
                    // REPORT makes malformed or unmappable bytes throw instead of being replaced
                    // with U+FFFD. Such input is answered with null, not a partly decoded string.
                    val decoder = Charset.forName("GB18030").newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                    try {
                        result.success(decoder.decode(ByteBuffer.wrap(bytes)).toString())
                    } catch (error: CharacterCodingException) {
                        result.success(null)
                    }
                }
                "decodeCharset" -> {
                    // A missing map, a missing key or a wrongly typed value all end up null here
                    // and are answered with an argument error.
                    val arguments = call.arguments as? Map<*, *>
                    val charset = arguments?.get("charset") as? String
                    val bytes = arguments?.get("bytes") as? ByteArray
                    if (charset == null || bytes == null) {
                        result.error("invalid_arguments", "Expected charset and bytes.", null)
                    } else {
                        try {
                            val decoder = Charset.forName(charset).newDecoder()
                                .onMalformedInput(CodingErrorAction.REPORT)
                                .onUnmappableCharacter(CodingErrorAction.REPORT)
                            result.success(decoder.decode(ByteBuffer.wrap(bytes)).toString())
                        } catch (error: CharacterCodingException) {
                            result.success(null)
                        } catch (error: IllegalArgumentException) {
                            result.success(null)
                        }
                    }
                }
                else -> result.notImplemented()
            }

            else -> when (call.method) {
                "sort", "sortDescending", "sortNumeric", "sortNumericDescending", "sortSearchTitles", "alphaKeys", "searchKeys", "displayKeys" -> {
                    (call.arguments as? List<*>)?.takeIf { values -> values.all { it is String } }
                        ?.map { it as String }
                        ?.let { titles -> SearchKeyBuilder.executor.execute(SortKeysTask(call.method, titles, handler, result, 0)) }
                        ?: result.error("invalid_arguments", "Expected a list of titles.", null)
                }
                else -> result.notImplemented()
            }
        }
    }
}

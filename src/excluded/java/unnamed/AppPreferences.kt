/*
 * Combines an abstract typeface factory with a companion of standalone helpers. Subclasses supply
 * input filters, bold and italic switches and most typeface builders; the base only loads a
 * resource font by copying it to a temporary file, and findBestFont scores candidate font files
 * for a style. The companion groups helpers for Play services task results, coroutine delay and
 * exception routing, set and map equality, index checks, Parcel and Bundle conversion, reflective
 * WebView and Looper probes, and a length-prefixed element parser. parseFrameHeader and
 * writeFrameHeader share one frame header layout, and parseProfileInfo and parseSubLayers fill a
 * ProfileInfo from the same BitReader, calling skipLanguageTag for optional tags.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.webkit.WebView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import com.brivavan.mobile.android.nautilus.NautilusApp
import com.brivavan.mobile.android.nautilus.data.TitleMetadata
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.nio.Buffer
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Objects
import java.util.SortedSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * Subclasses must implement withFilters, the bold and italic setters, createFromFontFiles and
 * createFromFontFamily; createFromFontInfoWithFallback works only when a subclass overrides it.
 */
abstract class AppPreferences : PlatformHelper {
    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(variant: Int)

    abstract fun withFilters(filters: Array<InputFilter>): Array<InputFilter>
    abstract fun setItalicEnabled(value: Boolean)
    abstract fun setBoldEnabled(value: Boolean)

    open fun createFromFontInfoWithFallback(context: Context, fonts: List<*>, style: Int): Typeface? {
        // Only subclasses that override this may be called. The base always throws.
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    abstract fun createFromFontFiles(context: Context, familyName: Array<FontFileInfo>, variantIndex: Int): Typeface?

    abstract fun createFromFontFamily(context: Context, byteBuffer: FontFamilyInfo?, nameBuffer: Resources, style: Int): Typeface?
    open fun createFromResourceFile(context: Context, resources: Resources, id: Int, cookie: String?, sourceDensity: Int): Typeface? {
        // Typeface.createFromFile needs a path, so the resource is copied to a temporary file. If
        // no file can be made, there is no typeface.
        val file = DeviceState.createTempFont(context) ?: return null
        try {
            // A false result from copyResourceTo skips loading and returns null, and the finally
            // block still deletes the file.
            return if (DeviceState.copyResourceTo(file, resources, id)) {
                Typeface.createFromFile(file.path)
            } else {
                null
            }
        } catch (e: RuntimeException) {
            // Errors while copying or loading the font yield null rather than propagating.
            return null
        } finally {
            // The temporary file is deleted on every path, including success.
            file.delete()
        }
    }

    companion object {
        @JvmField
        var enabled = false

        @JvmField
        var count = 0

        /**
         * Uppercase digits indexed by nibble value, so index 10 gives 'A' and index 15 gives 'F'.
         */
        @JvmField
        val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

        @JvmField
        val lock = Any()

        /**
         * Completes completionSource exactly once: with result when the status code is zero or
         * below, otherwise with an exception built around status.
         */
        @JvmStatic
        fun setResultOrApiException(status: Status, result: Any?, completionSource: TaskCompletionSource<Any?>) {
            // Any status code of zero or below counts as success.
            if (status.statusCode <= 0) {
                // result may be null and is passed as given; the early return keeps setException
                // from also running, which would throw because a TaskCompletionSource accepts only
                // one outcome.
                completionSource.setResult(result)
                return
            }
            // A status with a resolution becomes ResolvableApiException so the caller can start
            // that resolution.
            completionSource.setException(if (status.resolution != null) ResolvableApiException(status) else ApiException(status))
        }

        @JvmStatic
        fun hasMainLooper(): Boolean {
            // Stays false unless the reflective call returns a non-null Looper; every caught
            // exception leaves it false.
            var present = false
            try {
                // Reflection lets a missing Looper class or method give false instead of a link
                // failure.
                if (Class.forName("android.os.Looper").getDeclaredMethod("getMainLooper").invoke(null) != null) {
                    present = true
                }
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            }
            return present
        }

        /**
         * Example: value 5, limit 3 and capAtLimit true gives false at once; with capAtLimit
         * false, an active filter and excluded {5}, the value is still rejected, and with excluded
         * null it is accepted.
         */
        @JvmStatic
        fun isAccepted(filter: ValueFilter, value: Int, limit: Int): Boolean {
            // A value above the limit is rejected only when capAtLimit is set. A null exclusion
            // set excludes nothing.
            if (value > limit && filter.capAtLimit) {
                return false
            }
            // Copied to a local so the null check and the contains call use the same reference.
            val excluded = filter.excluded
            // An inactive filter rejects every value that gets past the limit check.
            return filter.active && (excluded == null || !excluded.contains(value))
        }

        @JvmStatic
        fun createHandler(kind: HandlerKind, source: HandlerSource): KindHandler {
            // Read before the when, even for ordinal 0, whose DirectHandler takes only the source.
            val config = SharedInstances.defaultConfig
            // Mapped by ordinal, so reordering the HandlerKind constants changes which handler
            // each kind gets.
            return when (kind.ordinal) {
                0 -> DirectHandler(source)
                1 -> {
                    // Ordinals 1 and 2 build their handlers the same way, setting source and
                    // config after construction; only the class differs.
                    val handler = ConfiguredHandler()
                    handler.source = source
                    handler.config = config
                    handler
                }
                2 -> {
                    val handler = ConfiguredFallbackHandler()
                    handler.source = source
                    handler.config = config
                    handler
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun removeAll(set: MutableSet<Any?>, collection: Collection<*>): Boolean {
            // Reassigned so a counted collection is replaced by its element set before any
            // removal.
            var elements = collection
            // A counted collection is compared by its distinct elements, so repeated counts don't
            // matter.
            if (elements is CountedCollection) {
                elements = (elements as AbstractCountedCollection).elementSet()
            }
            var changed = false
            // walk the smaller side when the other side is a set with fast lookups
            if (elements is Set<*> && elements.size > set.size) {
                // Example: set {a, b, c} against a five-element set holding b costs three contains
                // checks, removes b and returns true.
                val iterator = set.iterator()
                while (iterator.hasNext()) {
                    if (elements.contains(iterator.next())) {
                        iterator.remove()
                        changed = true
                    }
                }
                return changed
            }
            // Here elements is not a larger set, so each element is removed by value; a repeated
            // element simply finds nothing the second time.
            for (element in elements) {
                // The non-short-circuit or still calls remove for every element after changed has
                // turned true.
                changed = changed or set.remove(element)
            }
            return changed
        }

        @JvmStatic
        fun <T> runBlockingClearingInterrupt(block: suspend () -> T): T {
            // clears the interrupt flag so that the blocking call is not cut short
            Thread.interrupted()
            // The cleared interrupt status is not restored afterwards; the caller blocks until
            // block returns or throws, and that result or exception comes back from here.
            return runBlocking(EmptyCoroutineContext) { block() }
        }

        @JvmStatic
        suspend fun invokeSafely(collector: FlowSink, action: suspend FlowSink.(Throwable?) -> Unit, cause: Throwable?) {
            try {
                // action runs with collector as its receiver and receives cause, which may be
                // null.
                collector.action(cause)
            } catch (e: Throwable) {
                // Skipped when the same throwable is rethrown, since suppressing an exception into
                // itself throws IllegalArgumentException.
                if (cause != null && cause !== e) {
                    e.addSuppressed(cause)
                }
                // The exception from action always propagates, with cause attached when they
                // differ, so cause is not lost.
                throw e
            }
        }

        @JvmStatic
        suspend fun delay(timeMillis: Long) {
            // Zero or negative delays return at once without suspending.
            if (timeMillis <= 0L) return
            // The lambda only schedules; nothing resumes continuation here, so the caller stays
            // suspended until the scheduler resumes it or the coroutine is cancelled.
            suspendCancellableCoroutine<Unit> { continuation ->
                // Long.MAX_VALUE means no resume is scheduled
                if (timeMillis < Long.MAX_VALUE) {
                    // With Long.MAX_VALUE the coroutine stays suspended until it is cancelled.
                    delaySchedulerOf(continuation.context).scheduleResume(timeMillis, continuation)
                }
            }
        }

        @JvmStatic
        fun delaySchedulerOf(context: CoroutineContext): DelayScheduler {
            // A context with nothing under interceptorKey also yields null, and then the shared
            // FallbackDelay instance.
            val element = context[SharedInstances.interceptorKey]
            val scheduler = if (element is DelayScheduler) element else null
            // An interceptor that is not a DelayScheduler falls back to the shared instance.
            return scheduler ?: FallbackDelay.instance
        }

        @JvmStatic
        fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
            var error = exception
            try {
                // The cast throws ClassCastException when the element under exceptionHandlerKey is
                // not an ExceptionReporter, and that lands in the catch below like a failing
                // report.
                val handler = context[SharedInstances.exceptionHandlerKey] as ExceptionReporter?
                if (handler != null) {
                    handler.report(error)
                    // A report that returns normally ends handling, and handleUncaught never sees
                    // the exception.
                    return
                }
            } catch (e: Throwable) {
                // A handler that rethrows the same exception is not wrapped. Any other failure is
                // wrapped with the original suppressed inside it.
                if (error !== e) {
                    val wrapped = RuntimeException("Exception while trying to handle coroutine exception", e)
                    wrapped.addSuppressed(error)
                    error = wrapped
                }
                CoroutineSupport.handleUncaught(context, error)
                return
            }
            // Reached only when the context holds no handler, with the exception unchanged.
            CoroutineSupport.handleUncaught(context, error)
        }

        /**
         * Fourteen sample counts read only by parseFrameHeader, which may add one to some of them.
         */
        @JvmField
        val frameSizes: IntArray

        init {
            // Indexed by the 4-bit frame rate index. Only indices 0 to 13 exist, so 14 and 15
            // never get a sample count.
            frameSizes = intArrayOf(2002, 2000, 1920, 1601, 1600, 1001, 1000, 960, 800, 800, 480, 400, 400, 2048)
        }

        /**
         * Only this sync word adds the two CRC bytes; writeFrameHeader writes 0xAC40, which does
         * not.
         */
        private const val SYNC_WORD_CRC = 0xAC41

        @JvmStatic
        fun parseFrameHeader(bitReader: BitReader): FrameInfo {
            // Four header bytes are the 16-bit sync word plus the 16-bit size. A 16-bit size of
            // 100 gives 104, or 106 with the CRC sync word. An escaped 24-bit size of 100000 gives
            // 100007.
            var headerLen = 4
            // No sync word is rejected; any 16-bit value is read, and only the CRC variant changes
            // the size.
            val syncWord = bitReader.readBits(16)

            var frameSize = bitReader.readBits(16)
            // 0xFFFF is an escape: the real size follows in 24 bits, making the header three bytes
            // longer.
            if (frameSize == 0xFFFF) {
                frameSize = bitReader.readBits(24)
                headerLen += 3
            }

            // From here frameSize counts header bytes and payload together.
            frameSize += headerLen
            // the CRC sync word adds two bytes to the frame
            if (syncWord == SYNC_WORD_CRC)
                frameSize += 2

            // A 2-bit value of 3 introduces an extension: 2-bit groups, each followed by a
            // continue flag, all read and discarded.
            if (bitReader.readBits(2) == 0x3) {
                var readNextByte: Boolean
                do {
                    bitReader.readBits(2)
                    readNextByte = bitReader.readFlag()

                } while (readNextByte)
            }

            // Ten bits give 0 to 1023; only the remainder modulo 5 matters below.
            val sequenceCounter = bitReader.readBits(10)
            // The 2 extra bits exist only when the flag is set and the 3-bit field is nonzero.
            if (bitReader.readFlag() && bitReader.readBits(3) > 0) {
                bitReader.skipBits(2)
            }

            val sampleRate = if (bitReader.readFlag()) 48000 else 44100
            val frameRateIndex = bitReader.readBits(4)

            // Stays 0 at 48000 Hz for indices 14 and 15, which frameSizes does not cover.
            var sampleCount = 0
            // At 44100 Hz only index 13 yields a count. Any other index leaves sampleCount at 0.
            if (sampleRate == 44100 && frameRateIndex == 13) {
                sampleCount = frameSizes[frameRateIndex]
            } else if (sampleRate == 48000 && frameRateIndex < 14) {
                // Example: 48000 Hz, index 8 and counter 7 give 7 % 5 = 2, so 800 becomes 801;
                // counter 5 gives remainder 0 and keeps 800, as does index 0 with any counter.
                sampleCount = frameSizes[frameRateIndex]
                // some frame rates carry one extra sample on certain frames of the sequence
                when (sequenceCounter % 5) {
                    1, 3 -> if (frameRateIndex == 3 || frameRateIndex == 8) sampleCount++
                    2 -> if (frameRateIndex == 8 || frameRateIndex == 11) sampleCount++
                    4 -> if (frameRateIndex == 3 || frameRateIndex == 8 || frameRateIndex == 11) sampleCount++
                }
            }

            return FrameInfo(sampleRate, frameSize, sampleCount)
        }

        @JvmStatic
        @Throws(BitstreamException::class)
        fun parseProfileInfo(bitReader: BitReader, profileInfo: ProfileInfo) {
            // Five bits give 0 to 31, so a presMode above 15 can never set channelConfig below.
            val presMode = bitReader.readBits(5)
            bitReader.skipBits(2)

            if (bitReader.readFlag()) {
                bitReader.skipBits(5)
            }

            // Profiles 7 to 10 are followed by byte alignment before the next field.
            if (presMode in 7..10) {
                bitReader.alignToByte()
            }

            if (bitReader.readFlag()) {
                // Read whenever the flag is set, even when channelConfig is already taken, so the
                // reader keeps to the field layout.
                val channelMode = bitReader.readBits(3)
                // Set only while still -1, so the first qualifying profile wins. presMode must be
                // 0 to 15 and channelMode 0 or 1.
                if (profileInfo.channelConfig == -1 && presMode in 0..15 && (channelMode == 0 || channelMode == 1)) {
                    profileInfo.channelConfig = presMode
                }

                // The language tag can appear only inside this flagged block.
                if (bitReader.readFlag()) {
                    skipLanguageTag(bitReader)
                }
            }
        }

        @JvmStatic
        @Throws(BitstreamException::class)
        fun parseSubLayers(bitReader: BitReader, profileInfo: ProfileInfo) {
            bitReader.skipBits(2)
            // Chosen once and applied to every sub-layer: true skips a fixed 24 bits, false reads
            // the short form.
            val longformatPresent = bitReader.readFlag()
            // Eight bits allow 0 to 255 sub-layers; 0 skips the loop and goes straight to the
            // trailing flag.
            val numSubLayers = bitReader.readBits(8)

            for (i in 0 until numSubLayers) {
                bitReader.skipBits(2)
                if (bitReader.readFlag()) {
                    bitReader.skipBits(5)
                }

                if (longformatPresent) {
                    // The long format never sets subLayers, so profileInfo keeps whatever value it
                    // had.
                    bitReader.skipBits(24)
                } else {
                    // Example: outer flag set, inner flag set and a 6-bit value of 5 make
                    // subLayers 6, then 4 more bits are skipped.
                    if (bitReader.readFlag()) {
                        if (!bitReader.readFlag()) {
                            bitReader.skipBits(4)
                        }
                        // Yields 1 to 64. Each sub-layer that carries it overwrites the previous
                        // value, so the last one wins.
                        profileInfo.subLayers = bitReader.readBits(6) + 1
                    }
                    // These 4 bits are skipped for every short-format sub-layer, whether or not a
                    // value was read.
                    bitReader.skipBits(4)
                }
            }

            // After the loop a flag gates 3 skipped bits and an optional language tag.
            if (bitReader.readFlag()) {
                bitReader.skipBits(3)
                if (bitReader.readFlag()) {
                    skipLanguageTag(bitReader)
                }
            }
        }

        @JvmStatic
        @Throws(BitstreamException::class)
        fun skipLanguageTag(bitReader: BitReader) {
            val bytes = bitReader.readBits(6)
            // Six bits give 0 to 63. Only 2 to 42 bytes are accepted, then skipped as whole bytes.
            if (bytes < 2 || bytes > 42)
                throw BitstreamException.create(String.format("Invalid language tag bytes number: %d. Must be between 2 and 42.", bytes))

            // Example: a count of 3 skips 24 bits; counts 0, 1 and 43 to 63 throw before anything
            // is skipped.
            bitReader.skipBits(bytes * 8)
        }

        @JvmStatic
        fun parseElements(data: ByteBuffer): ArrayList<Element> {
            // Reading through a read-only view leaves the caller's buffer position untouched.
            val cursor = data.asReadOnlyBuffer()
            val list = ArrayList<Element>()

            // Each pass reads one header, an optional id byte, optional length bytes and then the
            // content; a failure in any read ends the loop.
            while (cursor.hasRemaining()) {
                try {
                    val header = cursor.get()
                    // Header bits 6..3 give the type (bit 7 is ignored), bit 2 flags an extra id
                    // byte, and bit 1 flags an explicit length.
                    val elementType = (header.toInt() shr 3) and 15
                    // Example: header 0x4E is 0100 1110, giving type 9, an extended id and an
                    // explicit length.
                    val hasExtendedId = (header.toInt() shr 2) and 1 != 0
                    val hasExtendedLength = (header.toInt() shr 1) and 1 != 0

                    if (hasExtendedId) {
                        // The id byte is read and dropped, so Element never receives it.
                        cursor.get()
                    }

                    // the length is stored in up to 8 groups of 7 bits
                    val contentLength = if (hasExtendedLength) {
                        // Little-endian 7-bit groups with the high bit as a continue flag. Bytes
                        // 0x96 0x01 give 0x16 | (1 shl 7) = 150.
                        var length = 0
                        // Reading stops at the first byte with its high bit clear, or after 8
                        // bytes even if the last one still has it set.
                        for (i in 0 until 8) {
                            val lenByte = cursor.get()
                            length = length or ((lenByte.toInt() and 0x7F) shl (7 * i))
                            if ((lenByte.toInt() and 128) == 0) break
                        }
                        length
                    } else {
                        // Without an explicit length the element takes everything left in the
                        // buffer.
                        cursor.remaining()
                    }

                    // A length running past the end stops parsing. Elements already parsed are
                    // still returned.
                    if (cursor.position() + contentLength > cursor.limit()) {
                        break
                    }

                    // The slice shares content with the input. Its position is the element start
                    // and its limit the element end.
                    val sliceBuffer = cursor.duplicate().apply {
                        (this as Buffer).limit(cursor.position() + contentLength)
                    }

                    // Element keeps only the type and the slice; header bit 0 is never read.
                    val element = Element(elementType, sliceBuffer)
                    list.add(element)

                    (cursor as Buffer).position(cursor.position() + contentLength)
                } catch (e: BufferUnderflowException) {
                    // An underflow while reading a header, id or length byte ends parsing with the
                    // elements gathered so far.
                    break
                }
            }
            return list
        }

        @JvmStatic
        fun toBundleList(items: Collection<*>, mapper: BundleMapper): ArrayList<Bundle> {
            // The mapper must return a Bundle for every item, or the cast throws.
            val list = ArrayList<Bundle>(items.size)
            for (item in items) {
                list.add(mapper.apply(item) as Bundle)
            }
            return list
        }

        @JvmStatic
        fun fromBundleList(mapper: BundleMapper, bundles: List<*>): ArrayFixedList {
            val builder = FixedList.builder()
            for (i in 0 until bundles.size) {
                // Every entry must be a Bundle; anything else, null included, makes this cast
                // throw.
                val bundle = bundles[i] as Bundle
                builder.add(mapper.apply(bundle))
            }
            // The result keeps the input order of bundles.
            return builder.build()
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // Valid range is 0 <= index < size. A negative size is reported as an argument error,
            // not an index error.
            if (index >= 0 && index < size) {
                return
            }
            val message: String?
            if (index >= 0) {
                if (size < 0) {
                    Errors.illegalArgument(Texts.prefixed(size, "negative size: "))
                    return
                }
                // Example: index 3 with size 3 gives "index (3) must be less than size (3)".
                message = DeviceState.formatMessage("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                // Example: index -1 gives "index (-1) must not be negative", whatever the size.
                message = DeviceState.formatMessage("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            // Valid means 0 <= start <= end <= size. The message names the first failing bound:
            // start, then end, then their order.
            if (start < 0 || end < start || end > size) {
                // Example: start 2, end 1, size 5 reports the order of the two; start 0, end 6,
                // size 5 reports "end index (6) must not be greater than size (5)".
                throw IndexOutOfBoundsException(
                    if (start >= 0 && start <= size) {
                        if (end >= 0 && end <= size) {
                            DeviceState.formatMessage("end index (%s) must not be less than start index (%s)", end, start)
                        } else {
                            badPositionIndex(end, "end index", size)
                        }
                    } else {
                        badPositionIndex(start, "start index", size)
                    }
                )
            }
        }

        /**
         * Builds the message for one bound; a negative index is reported before the size is
         * checked.
         */
        @JvmStatic
        fun badPositionIndex(index: Int, description: String, size: Int): String? {
            if (index < 0) {
                return DeviceState.formatMessage("%s (%s) must not be negative", description, index)
            }
            if (size >= 0) {
                return DeviceState.formatMessage("%s (%s) must not be greater than size (%s)", description, index, size)
            }
            // If Errors.illegalArgument returns, null is returned and checkPositionIndexes passes
            // that null as the exception message.
            Errors.illegalArgument(Texts.prefixed(size, "negative size: "))
            return null
        }

        @JvmStatic
        fun <T> readOptional(parcel: Parcel, creator: Parcelable.Creator<T>): T? {
            // Reads the 0/1 presence marker written by writeOptional. Both sides must agree on
            // this format.
            if (parcel.readInt() != 0) {
                // Any nonzero marker counts as present, not only the 1 that writeOptional writes.
                return creator.createFromParcel(parcel)
            }
            return null
        }

        @JvmStatic
        fun writeOptional(parcel: Parcel, parcelable: Parcelable?) {
            if (parcelable != null) {
                parcel.writeInt(1)
                // The marker precedes the body because readOptional reads the int before calling
                // createFromParcel; the flags argument is 0.
                parcelable.writeToParcel(parcel, 0)
                return
            }
            // A null parcelable writes only the 0 marker.
            parcel.writeInt(0)
        }

        @JvmStatic
        fun mapEquals(map: Map<*, *>, other: Any?): Boolean {
            if (map === other) {
                return true
            }
            if (other is Map<*, *>) {
                // Compares entry sets, so maps of different classes holding the same mappings are
                // equal.
                return map.entries == other.entries
            }
            // Null and non-map values are never equal to map.
            return false
        }

        @JvmStatic
        fun setEquals(set: Set<*>, other: Any?): Boolean {
            // Example: {1, 2} and {2, 1} pass the size and containsAll checks; {1, 2} and {1, 2,
            // 3} fail on size before containsAll runs.
            if (set !== other) {
                if (other is Set<*>) {
                    try {
                        // Sets that reject null or foreign element types throw from containsAll.
                        // That is treated as not equal.
                        if (set.size == other.size && set.containsAll(other)) {
                            return true
                        }
                    } catch (e: NullPointerException) {
                    } catch (e: ClassCastException) {
                    }
                }
                // Reached for non-set values, unequal contents or a caught exception.
                return false
            }
            return true
        }

        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun createWebViewProviderFactory(): InvocationHandler? {
            val webViewClassLoader: ClassLoader?
            if (Build.VERSION.SDK_INT >= 28) {
                webViewClassLoader = WebView.getWebViewClassLoader()
            } else {
                val factory: Any?
                try {
                    // getFactory is looked up with getDeclaredMethod, made accessible and invoked
                    // with a null receiver, so it is called as a static method.
                    val declaredMethod = WebView::class.java.getDeclaredMethod("getFactory")
                    declaredMethod.isAccessible = true
                    factory = declaredMethod.invoke(null)
                } catch (e: NoSuchMethodException) {
                    UncheckedErrors.rethrow(e)
                    return null
                } catch (e: InvocationTargetException) {
                    UncheckedErrors.rethrow(e)
                    return null
                } catch (e: IllegalAccessException) {
                    UncheckedErrors.rethrow(e)
                    return null
                }
                // The !! throws NullPointerException if getFactory returned null.
                webViewClassLoader = factory!!.javaClass.classLoader
            }
            // Loaded with initialize=false, so static initializers run only when the method is
            // invoked.
            return Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, webViewClassLoader)
                .getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler?
        }

        @JvmStatic
        fun filterSet(set: Set<*>, filter: ElementFilter): FilteredSetView {
            if (set is SortedSet<*>) {
                // Filters on an existing view are combined, so the new view wraps the underlying
                // set rather than nesting views. Sorted sets keep a sorted view.
                if (set is FilteredSetView) {
                    // The existing filter comes first in the AllOfFilter list, then the new one.
                    val combined = AllOfFilter(Arrays.asList(set.filter, filter))
                    // set.source is cast to SortedSet, so a sorted view must wrap a sorted source.
                    return FilteredSortedSetView(set.source as SortedSet<*>, combined)
                }
                return FilteredSortedSetView(set, filter)
            }
            if (set is FilteredSetView) {
                val combined = AllOfFilter(Arrays.asList(set.filter, filter))
                return FilteredSetView(set.source, combined)
            }
            // A plain set with no existing filter is wrapped directly.
            return FilteredSetView(Objects.requireNonNull(set), filter)
        }

        @JvmStatic
        fun findBestFont(fonts: Array<FontFileInfo>, style: Int): FontFileInfo? {
            // Bit 0 of style selects bold (700 versus 400) and bit 1 selects italic, as in
            // Typeface.BOLD and Typeface.ITALIC.
            val targetWeight = if ((style and 1) == 0) 400 else 700
            val italic = (style and 2) != 0
            var best: FontFileInfo? = null
            var bestScore = Int.MAX_VALUE
            for (font in fonts) {
                // weight distance counts double, a style mismatch adds one
                val score = Math.abs(font.weight - targetWeight) * 2 + (if (font.isItalic == italic) 0 else 1)
                // Only a strictly lower score replaces the best, so on a tie the earlier font
                // stays; an empty array returns null.
                if (best == null || bestScore > score) {
                    best = font
                    bestScore = score
                }
            }
            return best
        }

        @JvmStatic
        fun nullable(serializer: ValueSerializer): ValueSerializer {
            // Returning an already nullable serializer unchanged avoids wrapping it twice.
            if (serializer.descriptor().isNullable()) {
                return serializer
            }
            // Every other serializer is wrapped once in NullableValueSerializer.
            return NullableValueSerializer(serializer)
        }

        @JvmStatic
        fun setHashCode(set: Set<*>): Int {
            var hashCode = 0
            // Sums element hashes with null counted as 0, so the result ignores iteration order
            // and Int overflow wraps; {1, 2} of Integers gives 3.
            for (element in set) {
                // the double inversion leaves the sum unchanged
                hashCode = (hashCode + (element?.hashCode() ?: 0)).inv().inv()
            }
            return hashCode
        }

        @JvmStatic
        fun intersection(set: Set<*>, other: FixedSet): IntersectionView {
            // Each argument is checked under its own name, set1 or set2, before the view is built.
            Checks.requireNotNull("set1", set)
            Checks.requireNotNull("set2", other)
            return IntersectionView(set, other)
        }

        @JvmField
        val workQueue = WorkQueue(2)

        @JvmStatic
        fun writeFrameHeader(length: Int, buffer: PayloadBuffer) {
            // Always 7 bytes: even a length below 0xFFFF is written behind the escape.
            val headerSize = 7
            buffer.reserve(headerSize)
            val data = buffer.data
            // Same layout parseFrameHeader reads: sync word 0xAC40 (not the CRC variant, so no two
            // extra bytes), the 0xFFFF escape, then a 24-bit big-endian length. The reader adds
            // the 7 header bytes to this value. Example: length 0x012345 becomes bytes 01 23 45.
            data[0] = 0xAC.toByte()
            data[1] = 0x40.toByte()
            data[2] = 0xFF.toByte()
            data[3] = 0xFF.toByte()
            // Only the low 24 bits of length are kept, so 0x1000005 is written as 00 00 05.
            data[4] = (length shr 16 and 0xFF).toByte()
            data[5] = (length shr 8 and 0xFF).toByte()
            data[6] = (length and 0xFF).toByte()
        }
    }
}

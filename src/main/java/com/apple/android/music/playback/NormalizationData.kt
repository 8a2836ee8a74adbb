/*
 * Holds five parallel integer arrays of loudness-normalization measurements and gives them value
 * semantics. equals and hashCode compare array contents rather than references, so two instances
 * built from equal arrays match as map keys and set members. toString reads indices 0 and 1 of
 * every array, so each array must hold at least two entries or it throws.
 */
package com.apple.android.music.playback

class NormalizationData(
        @JvmField val avgPerceivedPowerCoeff: IntArray,
        @JvmField val maxPerceivedPowerCoeff: IntArray,
        @JvmField val maxPerceivedPowerMsec: IntArray,
        @JvmField val peakAmplitude: IntArray,
        @JvmField val peakAmplitudeMsec: IntArray
) {

    fun getAvgPerceivedPowerCoeff() = avgPerceivedPowerCoeff

    fun getPeakAmplitude() = peakAmplitude

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison rejects null and any subclass, which keeps equals symmetric.
        if (javaClass != other?.javaClass) return false

        other as NormalizationData

        if (!avgPerceivedPowerCoeff.contentEquals(other.avgPerceivedPowerCoeff)) return false
        if (!maxPerceivedPowerCoeff.contentEquals(other.maxPerceivedPowerCoeff)) return false
        if (!maxPerceivedPowerMsec.contentEquals(other.maxPerceivedPowerMsec)) return false
        if (!peakAmplitude.contentEquals(other.peakAmplitude)) return false
        if (!peakAmplitudeMsec.contentEquals(other.peakAmplitudeMsec)) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the content hashes in the same field order equals checks, multiplying by 31 at
        // each step, so equal instances always hash alike.
        var result = avgPerceivedPowerCoeff.contentHashCode()
        result = 31 * result + maxPerceivedPowerCoeff.contentHashCode()
        result = 31 * result + maxPerceivedPowerMsec.contentHashCode()
        result = 31 * result + peakAmplitude.contentHashCode()
        result = 31 * result + peakAmplitudeMsec.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "NormalizationData[avgPerceivedPowerCoeff: ${avgPerceivedPowerCoeff[0]}, ${avgPerceivedPowerCoeff[1]}, maxPerceivedPowerCoeff: ${maxPerceivedPowerCoeff[0]}, ${maxPerceivedPowerCoeff[1]}, maxPerceivedPowerMsec: ${maxPerceivedPowerMsec[0]}, ${maxPerceivedPowerMsec[1]}, peakAmplitude: ${peakAmplitude[0]}, ${peakAmplitude[1]}, peakAmplitudeMsec: ${peakAmplitudeMsec[0]}, ${peakAmplitudeMsec[1]}]"
    }
}

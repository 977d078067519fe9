package com.zentetor.thermalsdk.image;

import java.util.Objects;

/**
 *  Configuration of the ADE color rendering algorithm.
 */
public class AdeSettings extends ColorDistributionSettings {
    /**
     *  Amount of noise in the alpha layer {alpha > = 0}
     */
    public float alphaNoise = 150;

    /**
     *  Beta value for the low pass layer (ADE) {beta > = 0}
     */
    public float betaLf = 200;
    /**
     *  Beta value for the high pass layer (ADE) {beta > = 0}
     */
    public float betaHf = 5000;

    /**
     *  Beta value for the mixed layer output (ADE) {beta > = 0}
     */
    public float betaMix = 160;

    /**
     *  Amount of HP blending {hpBlendingAmount > = 0}
     */
    @SuppressWarnings("SpellCheckingInspection")
    public float hpBlendingAmount = 300;

    /**
     *  Low cut of histogram (ADE) {0 <= lowLimit <= 1}
     */
    public float lowLimit = 0.015f;
    /**
     *  High cut of histogram (ADE) {0 <= highLimit <= 1}
     */
    public float highLimit = 0.9975f;

    /**
     *  Saturation headroom (ADE)
     */
    public float headRoom = 1.0f;

    /**
     *  Saturation footroom (ADE)
     */
    public float footRoom = 0.0f;

    /**
     *  Limiting the max/min gain of the histogram (ADE)
     */
    public float gain = 6000;

    /**
     *  Cross-fading between hist eq (1) and linear (0) gain algorithm (ADE) {0 <= linearMix <= 1}
     */
    public float linearMix = 0.0f;

    /**
     * Gives the default values of the field initializers.
     */
    public AdeSettings() {
    }

    /**
     * @param alphaNoise amount of noise in the alpha layer {alphaNoise > = 0}
     *
     * @param betaLf beta value for the low pass layer (ADE) {betaLf > = 0}
     * @param betaHf beta value for the high pass layer (ADE) {betaHf> = 0}
     *
     * @param betaMix beta value for the mixed layer output (ADE) {betaMix> = 0}
     * @param hpBlendingAmount amount of HP blending {hpBlendingAmount> = 0}
     * @param lowLimit low cut of histogram (ADE) {0 <= lowLimit <= 1}
     * @param highLimit high cut of histogram (ADE) {0 <= highLimit <= 1}
     * @param headRoom saturation headroom (ADE)
     * @param footRoom saturation footroom (ADE)
     *
     * @param gain limiting the max/min gain of the histogram (ADE)
     * @param linearMix cross-fading between hist eq (1) and linear (0) gain algorithm (ADE) {0 <= linearMix <= 1}
     */
    private AdeSettings(float alphaNoise, float betaLf, float betaHf, float betaMix, float hpBlendingAmount, float lowLimit, float highLimit,
                        float headRoom, float footRoom, float gain, float linearMix) {
        // Values are stored as given; the documented ranges are not checked anywhere in this
        // class.
        this.alphaNoise = alphaNoise;
        this.betaLf = betaLf;
        this.betaHf = betaHf;
        this.betaMix = betaMix;
        this.hpBlendingAmount = hpBlendingAmount;
        this.lowLimit = lowLimit;
        this.highLimit = highLimit;
        this.headRoom = headRoom;
        this.footRoom = footRoom;
        this.gain = gain;
        this.linearMix = linearMix;
    }

    /**
     * Each field is compared with floatCompare from the base class, in declaration order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass() is used, so an AdeSettings never equals a subclass or another
        // ColorDistributionSettings type.
        if (o == null || getClass() != o.getClass())
            return false;

        AdeSettings that = (AdeSettings) o;

        if (!floatCompare(that.alphaNoise, alphaNoise))
            return false;
        if (!floatCompare(that.betaLf, betaLf))
            return false;
        if (!floatCompare(that.betaHf, betaHf))
            return false;
        if (!floatCompare(that.betaMix, betaMix))
            return false;
        if (!floatCompare(that.hpBlendingAmount, hpBlendingAmount))
            return false;
        if (!floatCompare(that.lowLimit, lowLimit))
            return false;
        if (!floatCompare(that.highLimit, highLimit))
            return false;
        if (!floatCompare(that.headRoom, headRoom))
            return false;
        if (!floatCompare(that.footRoom, footRoom))
            return false;
        if (!floatCompare(that.gain, gain))
            return false;
        return floatCompare(that.linearMix, linearMix);
    }

    @Override
    public int hashCode() {
        // Covers the same eleven fields that equals compares.
        return Objects.hash(alphaNoise, betaLf, betaHf, betaMix, hpBlendingAmount, lowLimit, highLimit, headRoom, footRoom, gain, linearMix);
    }

}

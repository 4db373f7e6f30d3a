/*
 * Changes the speed of interleaved 16-bit audio by dropping or repeating whole pitch periods, then
 * resamples the result. processFrames consumes frames the caller has placed in outputBuffer and
 * counted in inputFrames. When the speed ratio is away from 1, each overlapLength window gets a
 * period search, and one period is removed or repeated with a linear cross-fade; results are
 * appended to ratedBuffer. Unconsumed frames move to the front of outputBuffer for the next call.
 * If the playback rate differs from 1, the frames added in this call are then linearly
 * interpolated to a new rate. Leftover input stays in finalBuffer, and the interpolation phase
 * stays in outputIndex and fractionalPos.
 */
package unnamed;

import androidx.media3.common.util.Assertions;

import java.util.Arrays;

public final class TimeStretcher {

    public final int sampleRate;
    public final int channels;
    public final float targetRate;
    public final float sourceRate;
    public final float rateInverse;
    public final int minLag;
    public final int maxLag;
    public final int overlapLength;

    public final short[] overlapBuffer;

    public short[] outputBuffer;
    public short[] ratedBuffer;
    public int ratedFrames;
    public short[] finalBuffer;
    public int finalFrames;
    public int inputFrames;
    public int skipFrames;
    public int lastPeriod;
    public double fractionalOffset;
    public int prevMinEnergy;
    public int minEnergy;
    public int maxEnergy;
    public int outputIndex;
    public int fractionalPos;

    public TimeStretcher(int sampleRate, int channels, float sourceRate, float rate, int speedFactor) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.targetRate = sourceRate;
        this.sourceRate = rate;
        this.rateInverse = ((float) sampleRate) / speedFactor;
        // Lags span sampleRate/400 to sampleRate/65 frames; at 44100 Hz that is 110 to 678, so
        // overlapLength is 1356.
        this.minLag = sampleRate / 400;
        this.maxLag = sampleRate / 65;
        this.overlapLength = maxLag * 2;
        this.overlapBuffer = new short[overlapLength];
        // Each buffer starts with room for one window per channel and grows through
        // ensureCapacity.
        this.outputBuffer = new short[overlapLength * channels];
        this.ratedBuffer = new short[overlapLength * channels];
        this.finalBuffer = new short[overlapLength * channels];
    }

    /**
     * Cross-fades frameCount frames per channel, offsets in frames, from src1 to src2 with linear
     * weights. Frame j is src1*(frameCount-j)/frameCount plus src2*j/frameCount, so with
     * frameCount 4 the src2 weights are 0, 1/4, 1/2 and 3/4. A frameCount of 0 writes nothing.
     */
    public static void overlapAdd(int frameCount, int channels, short[] dest, int destOffset,
                                  short[] src1, int offset1, short[] src2, int offset2) {
        for (int i = 0; i < channels; i++) {
            int d = destOffset * channels + i;
            int s2 = offset2 * channels + i;
            int s1 = offset1 * channels + i;
            for (int j = 0; j < frameCount; j++) {
                int v1 = src1[s1];
                int v2 = src2[s2];
                dest[d] = (short) ((v1 * (frameCount - j) + v2 * j) / frameCount);
                d += channels;
                s1 += channels;
                s2 += channels;
            }
        }
    }

    /**
     * Appends frames from src, with the offset in frames, to ratedBuffer after growing it as
     * needed.
     */
    public final void outputSamples(short[] src, int offset, int frames) {
        ratedBuffer = ensureCapacity(ratedBuffer, ratedFrames, frames);
        System.arraycopy(src, offset * channels,
                ratedBuffer, ratedFrames * channels, frames * channels);
        ratedFrames += frames;
    }

    /**
     * Writes overlapLength/factor values into overlapBuffer, each the mean of factor consecutive
     * frames across all channels. Multichannel or high-rate input thus becomes a short mono series
     * for the period search; stereo with factor 11 averages 22 samples per value.
     */
    public final void downsampleEnvelope(short[] buffer, int offset, int factor) {
        int frames = overlapLength / factor;
        int stride = channels * factor;
        int base = offset * channels;
        for (int i = 0; i < frames; i++) {
            int sum = 0;
            for (int j = 0; j < stride; j++) {
                sum += buffer[base + i * stride + j];
            }
            overlapBuffer[i] = (short) (sum / stride);
        }
    }

    /**
     * Returns buffer unchanged when currentFrames+extraFrames fit; otherwise returns a copy grown
     * to 1.5 times its frame capacity plus extraFrames. E.g. 1356 frames, all used, needing 10
     * more, become 2044.
     */
    public final short[] ensureCapacity(short[] buffer, int currentFrames, int extraFrames) {
        int maxFrames = buffer.length / channels;
        if (currentFrames + extraFrames <= maxFrames) return buffer;
        int newFrames = (maxFrames * 3 / 2) + extraFrames;
        return Arrays.copyOf(buffer, newFrames * channels);
    }

    /**
     * Tries each lag p from minRange to maxRange, summing absolute differences between the p
     * samples at offset and the p samples one lag later. It returns the lag with the smallest
     * difference per sample. Cross-multiplying compares score/p without dividing; minScore 1 with
     * bestPeriod 0 lets the first lag win. minEnergy and maxEnergy receive the best and worst
     * average differences.
     */
    public final int findPeriod(short[] buffer, int offset, int minRange, int maxRange) {
        int minScore = 1;
        int maxScore = 0;
        int bestPeriod = 0;
        int worstPeriod = 255;
        int base = offset * channels;

        for (int p = minRange; p <= maxRange; p++) {
            int score = 0;
            for (int i = 0; i < p; i++) {
                score += Math.abs(buffer[base + i] - buffer[base + p + i]);
            }

            if (score * bestPeriod < minScore * p) {
                minScore = score;
                bestPeriod = p;
            }
            if (score * worstPeriod > maxScore * p) {
                maxScore = score;
                worstPeriod = p;
            }
        }
        minEnergy = minScore / bestPeriod;
        maxEnergy = maxScore / worstPeriod;
        return bestPeriod;
    }

    public final void processFrames() {
        int consumed;
        int remaining;
        int period;
        int blendedPeriod;
        double des;
        int outFrames;
        int delta;
        int ia;
        int iv;
        int fa;

        // Marks where this call's output begins in ratedBuffer, so the resampling step below
        // touches only new frames.
        int startOutputFrames = ratedFrames;
        double rate = targetRate / sourceRate;
        float combinedRate = rateInverse * sourceRate;
        int sampleRate = this.sampleRate;
        int channelCount = channels;

        // A rate this close to 1 is copied through unchanged.
        if (rate > 1.0000100135803223 || rate < 0.9999899864196777) {
            int frameSkip;
            // Above 4000 Hz the coarse search samples every frameSkip-th frame; 44100 Hz gives a
            // skip of 11.
            if (sampleRate > 4000) {
                frameSkip = sampleRate / 4000;
            } else {
                frameSkip = 1;
            }
            int maxLag = this.maxLag;
            int minLag = this.minLag;
            // At least one full window must be queued; otherwise the method returns before the
            // resampling step too.
            if (this.inputFrames < this.overlapLength) return;

            consumed = 0;
            do {
                // Frames owed from an earlier period step are copied through unchanged, at most
                // one window at a time.
                if (this.skipFrames > 0) {
                    int frames = Math.min(this.overlapLength, this.skipFrames);
                    outputSamples(this.outputBuffer, consumed, frames);
                    this.skipFrames -= frames;
                    consumed += frames;
                } else {
                    // Mono input at 4000 Hz or below is searched directly. Otherwise a coarse
                    // result is refined at full rate within 4*frameSkip frames, clamped to the lag
                    // range; coarse 20 with skip 11 searches 176 to 264.
                    if (channelCount == 1 && frameSkip == 1) {
                        period = findPeriod(this.outputBuffer, consumed, minLag, maxLag);
                    } else {
                        downsampleEnvelope(this.outputBuffer, consumed, frameSkip);
                        period = findPeriod(this.overlapBuffer, 0,
                                minLag / frameSkip, maxLag / frameSkip);
                        if (frameSkip != 1) {
                            int half = frameSkip * 4;
                            int nearMin = (period * frameSkip) - half;
                            int nearMax = (period * frameSkip) + half;
                            if (nearMin < minLag) nearMin = minLag;
                            if (nearMax > maxLag) nearMax = maxLag;
                            if (channelCount == 1) {
                                period = findPeriod(this.outputBuffer, consumed, nearMin, nearMax);
                            } else {
                                downsampleEnvelope(this.outputBuffer, consumed, 1);
                                period = findPeriod(this.overlapBuffer, 0, nearMin, nearMax);
                            }
                        }
                    }
                    // The previous period is reused only when the new match is weak (worst
                    // difference at most three times the best) and its best difference exceeds 1.5
                    // times the previous one.
                    if (this.minEnergy == 0 || this.lastPeriod == 0
                            || this.maxEnergy > this.minEnergy * 3
                            || this.minEnergy * 2 <= this.prevMinEnergy * 3) {
                        blendedPeriod = period;
                    } else {
                        blendedPeriod = this.lastPeriod;
                    }

                    this.prevMinEnergy = this.minEnergy;
                    this.lastPeriod = period;

                    // Speeding up cross-fades from the current frames into those one period later.
                    // Above 2x, period/(rate-1) faded frames replace period plus that many; rate 3
                    // with period 200 gives 100 frames from 300. Between 1x and 2x, one period
                    // replaces two, and (2-rate)*period/(rate-1) following frames are copied
                    // through; rate 1.5 with period 200 gives 400 frames from 600.
                    // fractionalOffset carries the rounding remainder, so the average ratio stays
                    // exact.
                    if (rate > 1.0) {
                        if (rate >= 2.0) {
                            des = (double) blendedPeriod / (rate - 1.0);
                            double newOffset = this.fractionalOffset + des;
                            long rounded = Math.round(newOffset);
                            outFrames = (int) rounded;
                            this.fractionalOffset = newOffset - (double) outFrames;
                            delta = blendedPeriod;
                        } else {
                            des = (double) (2.0f - rate) * blendedPeriod / (rate - 1.0);
                            double newOffset = this.fractionalOffset + des;
                            long rounded = Math.round(newOffset);
                            this.skipFrames = (int) rounded;
                            this.fractionalOffset = newOffset - (double) this.skipFrames;
                            outFrames = blendedPeriod;
                            delta = blendedPeriod;
                        }

                        this.ratedBuffer = this.ensureCapacity(this.ratedBuffer, this.ratedFrames, outFrames);
                        overlapAdd(outFrames, this.channels, this.ratedBuffer, this.ratedFrames,
                                this.outputBuffer, consumed, this.outputBuffer, consumed + delta);
                        this.ratedFrames += outFrames;
                        consumed += delta + outFrames;
                    } else {
                        if (rate < 0.5) {
                            des = (double) rate * blendedPeriod / (1.0 - rate);
                            double newOffset = this.fractionalOffset + des;
                            long rounded = Math.round(newOffset);
                            outFrames = (int) rounded;
                            this.fractionalOffset = newOffset - (double) outFrames;
                            delta = blendedPeriod;
                        } else {
                            des = (double) (2.0f * rate - 1.0f) * blendedPeriod / (1.0 - rate);
                            double newOffset = this.fractionalOffset + des;
                            long rounded = Math.round(newOffset);
                            this.skipFrames = (int) rounded;
                            this.fractionalOffset = newOffset - (double) this.skipFrames;
                            outFrames = blendedPeriod;
                            delta = blendedPeriod;
                        }

                        this.ratedBuffer = this.ensureCapacity(this.ratedBuffer, this.ratedFrames, delta + outFrames);
                        System.arraycopy(this.outputBuffer, consumed * this.channels,
                                this.ratedBuffer, this.ratedFrames * this.channels, delta * this.channels);

                        overlapAdd(outFrames, this.channels, this.ratedBuffer, this.ratedFrames + delta,
                                this.outputBuffer, consumed + delta, this.outputBuffer, consumed);

                        this.ratedFrames += delta + outFrames;
                        consumed += outFrames;
                    }
                }
            } while (consumed + this.overlapLength <= this.inputFrames);

            // Frames short of a full window are kept at the front of outputBuffer for the next
            // call.
            remaining = this.inputFrames - consumed;
            System.arraycopy(this.outputBuffer, consumed * this.channels, this.outputBuffer, 0, remaining * this.channels);
            this.inputFrames = remaining;
        } else {
            this.outputSamples(this.outputBuffer, 0, this.inputFrames);
            this.inputFrames = 0;
        }

        // Resample the new output by linear interpolation between neighbouring frames.
        if (combinedRate != 1.0F && this.ratedFrames != startOutputFrames) {
            // The ratio becomes the integer fraction numerator/denominator, with both halved while
            // both are even. E.g. 48000 Hz at combinedRate 1.5 gives 32000/48000, reduced to
            // 250/375.
            long numerator = (long) (sampleRate / combinedRate);
            long denominator = (long) sampleRate;

            while (true) {
                if (numerator == 0L || denominator == 0L || numerator % 2L != 0L || denominator % 2L != 0L) {
                    // This call's new frames move from ratedBuffer into finalBuffer, after frames
                    // kept from the last call, and ratedBuffer rewinds so the interpolated frames
                    // replace them.
                    remaining = this.ratedFrames - startOutputFrames;
                    this.finalBuffer = this.ensureCapacity(this.finalBuffer, this.finalFrames, remaining);
                    System.arraycopy(this.ratedBuffer, startOutputFrames * this.channels,
                            this.finalBuffer, this.finalFrames * this.channels, remaining * this.channels);
                    this.ratedFrames = startOutputFrames;
                    this.finalFrames += remaining;

                    for (consumed = 0; consumed < this.finalFrames - 1; ++consumed) {
                        // outputIndex counts input frames and fractionalPos output frames within a
                        // cycle of denominator inputs and numerator outputs. Output frames are
                        // emitted while they fall before the next input frame; 250/375 yields 250
                        // frames per 375 read.
                        while ((long) (this.outputIndex + 1) * numerator > (long) this.fractionalPos * denominator) {
                            this.ratedBuffer = this.ensureCapacity(this.ratedBuffer, this.ratedFrames, 1);

                            for (ia = 0; ia < this.channels; ++ia) {
                                fa = consumed * this.channels + ia;
                                iv = this.finalBuffer[fa];
                                int outA = this.finalBuffer[fa + this.channels];
                                long iaNum = (long) this.fractionalPos * denominator;
                                long cMin = (long) Math.min(this.outputIndex + 1, this.outputIndex);
                                long cMax = (long) Math.max(this.outputIndex + 1, this.outputIndex);
                                long alpha = cMax * numerator;
                                long ivFrac = alpha - iaNum;
                                long outNorm = alpha - cMin * numerator;
                                // outNorm always equals numerator, so the sample is
                                // current*ivFrac/numerator plus next*(numerator-ivFrac)/numerator;
                                // a point exactly on the current frame copies it.
                                int interpolated = (int) ((((outNorm - ivFrac) * (long) outA) + ivFrac * (long) iv) / outNorm);
                                this.ratedBuffer[this.ratedFrames * this.channels + ia] = (short) interpolated;
                            }

                            ++this.fractionalPos;
                            ++this.ratedFrames;
                        }

                        ++this.outputIndex;
                        // After a full cycle both counters restart; Logs.check is given whether
                        // the output count reached numerator.
                        if ((long) this.outputIndex == denominator) {
                            this.outputIndex = 0;
                            Assertions.checkState((long) this.fractionalPos == numerator);
                            this.fractionalPos = 0;
                        }
                    }

                    // The last frame always stays as the left neighbour for the next call; with
                    // one frame or fewer nothing is shifted.
                    if (consumed == 0) break;
                    System.arraycopy(this.finalBuffer, consumed * this.channels, this.finalBuffer, 0,
                            (this.finalFrames - consumed) * this.channels);
                    this.finalFrames -= consumed;
                    break;
                }

                numerator /= 2L;
                denominator /= 2L;
            }
        }
    }
}

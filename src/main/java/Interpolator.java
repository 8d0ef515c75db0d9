/**
 * Stores keyed point data in one short array and samples it by position. createState lays out a
 * seven-entry header, then one position per point, then the packed point values. The header holds
 * the point count, the values per point, the element width, a shift, the mode, the wrap period and
 * a cached segment. storeValue writes a point and interpolate reads one back. interpolate uses
 * findSegment to locate the segment that holds a position, copies that segment's values and, in
 * mode 1, blends them with the next point's values. A nonzero period makes positions wrap, and
 * clampIndex cycles the segment indexes.
 */
public final class Interpolator {
    /**
     * Shared by every interpolate call: slots 0 to 3 hold the current point's values and slots 4
     * to 7 hold the next point's values.
     */
    public static int[] scratch = new int[8];

    public static short[] readData(DataReader codec) {
        // Reads an int count first, then that many shorts.
        return codec.readShorts(codec.readInt());
    }

    public static short[] createState(short numSamples, byte numComponents,
                                      byte bitsPerSample, byte headerSize) {
        int dataBits = numSamples * numComponents * headerSize;
        // Two packed bytes fit in each short, so the data area is rounded up. Example: 4 points,
        // 2, 3 gives 24 bytes, so 7 + 4 + 12 = 23 shorts.
        int totalShorts = 7 + numSamples + ((dataBits + 1) >> 1);
        short[] header = new short[totalShorts];

        header[0] = numSamples;
        header[1] = headerSize;
        header[2] = numComponents;
        header[3] = bitsPerSample;
        header[4] = 1;  // linear interpolation
        header[5] = 0;  // no wrap period
        header[6] = -1; // no last-position
        return header;
    }

    public static void interpolate(int index, int[] out, short[] state) {
        short numComps = state[1];
        short defaultPos = state[5];
        int[] cache = scratch;

        if (defaultPos != 0) {
            // Folds the position into the period before the segment search.
            index = RandomUtil.modPositive(index, defaultPos);
        }

        int segIdx = findSegment(index, state);
        copyPoints(segIdx, cache, 0, state);

        if (state[4] == 1) {
            // Linear interpolation: blend between two adjacent segments
            copyPoints(segIdx + 1, cache, 4, state);

            int startIdx = clampIndex(segIdx, state);
            int endIdx = clampIndex(segIdx + 1, state);

            short startPos = state[7 + startIdx];
            short endPos = state[7 + endIdx];

            // Handle wrap-around: convert to relative segment length
            int wrappedEnd;
            // The end index is below the start index only when clampIndex wrapped from the last
            // point to point 0. Example: positions {10,50,90}, period 100, index 5. The search
            // falls back to segment 2, so the start is 90 and the end is 10. The index becomes
            // 105, wrappedEnd becomes 110, and segLen is 20.
            if (startIdx > endIdx) {
                int wrappedIndex = index >= endPos ? index : index + defaultPos;
                wrappedEnd = endPos + defaultPos;
                index = wrappedIndex;
            } else {
                wrappedEnd = endPos;
            }

            int segLen = wrappedEnd - startPos;
            if (segLen != 0) {
                int half = RandomUtil.abs(segLen >> 1);
                for (int i = 0; i < numComps; i++) {
                    int weighted = (wrappedEnd - index) * cache[i]
                                 + (index - startPos) * cache[4 + i];
                    // Rounds half away from zero. Example: positions 0 and 10, index 3, values 100
                    // and 200 give weighted 7*100 + 3*200 = 1300. Half is 5, so (1300 + 5) / 10 =
                    // 130.
                    int segVal = (weighted + (weighted < 0 ? -half + 1 : half)) / segLen;
                    cache[i] = segVal;
                }
            }
        }

        for (int i = 0; i < numComps; i++) {
            out[i] = cache[i];
        }
    }

    public static void storeValue(int segIdx, short newPos,
                                  int[] values, short[] state) {
        state[7 + segIdx] = newPos;
        int headerSize = state[1];
        int shift = state[3];
        for (int i = 0; i < headerSize; i++) {
            // Java masks a negative shift count to its low five bits.
            values[i] >>= -shift;
        }
        writePoints(segIdx, values, state);
    }

    public static void setMode(byte interpMode, short[] state) {
        state[4] = interpMode;
    }

    public static void setDefault(short defPos, short[] state) {
        state[5] = defPos;
    }

    private static int findSegment(int targetPos, short[] state) {
        // Before the binary search, tests the cached segment from the previous lookup and the
        // segment after it, advancing the cache to the next one on a hit.
        if (state[6] != -1) {
            short lastIdx = state[6];
            short nextIdx = lastIdx < state[0] - 1
                                ? (short) (lastIdx + 1) : 0;

            if (state[7 + lastIdx] <= targetPos
                && (nextIdx == 0 || state[7 + nextIdx] > targetPos))
                return lastIdx;

            short afterNextIdx = nextIdx < state[0] - 1
                                     ? (short) (nextIdx + 1) : 0;
            if (state[7 + nextIdx] <= targetPos
                && (afterNextIdx == 0 || state[7 + afterNextIdx] > targetPos)) {
                state[6] = nextIdx;
                return nextIdx;
            }
        }

        int lo = 0, hi = state[0] - 1;
        int mid = state[0] >> 1;

        while (true) {
            if (hi == lo) {
                // The target lies before the first position. With no period, or when the target
                // already equals the period, this returns -1. Otherwise it searches again at the
                // period's position, which lands in the last segment.
                if (lo == 0 && state[7] > targetPos) {
                    state[6] = -1;
                    if (state[5] == 0 || state[5] == targetPos)
                        return -1;
                    return findSegment(state[5], state);
                }
                state[6] = (short) lo;
                return lo;
            }

            if (state[7 + mid] < targetPos) {
                lo = mid;
                int step = (hi - mid) >> 1;
                if (step <= 0) step = 1;
                mid += step;
            } else {
                if (state[7 + mid] <= targetPos) {
                    state[6] = (short) mid;
                    return mid;
                }
                hi = mid - 1;
                mid = hi - ((hi - lo) >> 1);
            }
        }
    }

    private static void copyPoints(int segIdx, int[] values, int offset, short[] state) {
        int numPoints = state[0];
        int elemSize = state[2];
        int headerSize = state[1];
        int basePos = 7 + numPoints;
        int startPos = clampIndex(segIdx, state) * (elemSize * headerSize);
        int sourcePos = startPos;
        if (elemSize > 1) {
            // For 2-byte elements the byte offset is halved into a short index. For 1-byte
            // elements sourcePos stays a byte index.
            sourcePos = (sourcePos >> 1) + basePos;
        }

        for (int i = 0; i < headerSize; i++) {
            short val;
            if (elemSize == 2) {
                val = state[sourcePos];
            } else {
                // An even byte index reads the high byte of its short. The byte cast sign-extends
                // it.
                int shift = (~sourcePos & 1) << 3;
                val = (byte) (state[basePos + (sourcePos >> 1)] >> shift);
            }
            sourcePos++;
            values[i + offset] = val;
        }
    }

    private static void writePoints(int segIdx, int[] values, short[] state) {
        int numPoints = state[0];
        int elemSize = state[2];
        int headerSize = state[1];
        int basePos = 7 + numPoints;
        int storePos = segIdx * (elemSize * headerSize);
        if (elemSize > 1) {
            storePos = (storePos >> 1) + basePos;
        }

        for (int i = 0; i < headerSize; i++) {
            int val = values[i];
            if (elemSize == 2) {
                // 16-bit: store directly
                state[storePos] = (short) val;
            } else {
                // 8-bit: read-modify-write individual byte
                int idx = basePos + (storePos >> 1);
                int shift = (storePos & 1) << 3;
                // Keeps the neighbouring byte of the short and replaces this one, with the same
                // even-is-high layout that copyPoints reads.
                state[idx] = (short) ((state[idx] & (255 << shift))
                                       | ((val & 0xFF) << ((~storePos & 1) << 3)));
            }
            storePos++;
        }
    }

    private static int clampIndex(int segIdx, short[] state) {
        short maxPos = state[0];
        // With a period, indexes wrap around, so -1 maps to the last point and count maps to 0.
        // Without one, they clamp to the first or last point.
        if (segIdx < 0)
            return state[5] != 0 ? maxPos - 1 : 0;
        if (segIdx >= maxPos)
            return state[5] != 0 ? 0 : maxPos - 1;
        return segIdx;
    }

    public static short[] toShortArray(Object o) { return (short[]) o; }
}

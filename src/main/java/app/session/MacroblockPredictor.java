/*
 * Performs DC intra prediction and coefficient coding for the 4x4 blocks of a picture plane.
 * predictSubBlocks predicts four blocks from the topSamples and leftSamples neighbour arrays,
 * subtracts the prediction and passes each block to forwardTransform. encodeLuma16x16 quantizes
 * and Hadamard-transforms a DC set and writes it, and encodeChroma quantizes and writes each
 * block's AC coefficients. inverseTransform dequantizes and inverse-transforms, and
 * predictChroma8x8 adds the result back onto the same predictions. topSamples, leftSamples and
 * quantizers must be assigned before the instance methods run.
 */
package app.session;

import com.uxcam.internals.ColorSpace;
import com.uxcam.video.screen.codec.codecs.h264.io.model.MBType;

public final class MacroblockPredictor {

    public final Placeholder tables;

    /**
     * Indexed by component; topSamples[comp] is read at horizontal sample positions,
     * leftSamples[comp] at mbY & 7 plus 0 to 7.
     */
    public int[][] topSamples;
    public int[][] leftSamples;

    /**
     * One per component; its leftTotalCoeffs and topTotalCoeffs carry the neighbour context from
     * one coded block to the next.
     */
    public CodeWordFactory[] quantizers;

    public MacroblockPredictor(Placeholder tables) {
        this.tables = tables;
    }

    /**
     * +4 before >> 3 rounds to nearest, e.g. left 1,2,3,4 and top 5,6,7,8 give (36 + 4) >> 3 = 5.
     */
    public static int averageEightSamples(int leftOff, int topOff,
                                          int[] leftArr, int[] topArr) {
        return (leftArr[leftOff] + leftArr[leftOff + 1] +
                leftArr[leftOff + 2] + leftArr[leftOff + 3] +
                topArr[topOff + 0] + topArr[topOff + 1] +
                topArr[topOff + 2] + topArr[topOff + 3] + 4) >> 3;
    }

    /**
     * E.g. 1,2,3,4 give (10 + 2) >> 2 = 3.
     */
    public static int averageFourSamples(int[] arr, int offset) {
        return (arr[offset] + arr[offset + 1] +
                arr[offset + 2] + arr[offset + 3] + 2) >> 2;
    }

    // Copies a 4x4 block minus the prediction; samples past the edge repeat the last row/column
    public static void extractBlock(int outStride, int outHeight,
                                    int blkX, int blkY, int predColor,
                                    int[] out, int[] coeffsm) {
        // The test is strict, so a block whose right edge meets the stride exactly takes the
        // second branch, which copies the same samples.
        if (blkX + 4 < outStride && blkY + 4 < outHeight) {
            int coeffOff = 0;
            int outOff = blkY * outStride + blkX;
            for (int blkRow = 0; blkRow < 4; blkRow++) {
                coeffsm[coeffOff] = out[outOff] - predColor;
                coeffsm[coeffOff + 1] = out[outOff + 1] - predColor;
                coeffsm[coeffOff + 2] = out[outOff + 2] - predColor;
                coeffsm[coeffOff + 3] = out[outOff + 3] - predColor;
                outOff += outStride;
                coeffOff += 4;
            }
        } else {
            int coeffOff = 0;
            int outOff = 0;
            int blkRow;
            for (blkRow = blkY; blkRow < Math.min(blkY + 4, outHeight); blkRow++) {
                // When blkX is past the width, Math.min stops at the row's end: no column is
                // copied, and the decrement below lands on the row's last sample.
                outOff = blkRow * outStride + Math.min(blkX, outStride);
                int blkCol;
                for (blkCol = blkX; blkCol < Math.min(blkX + 4, outStride); blkCol++) {
                    coeffsm[coeffOff] = out[outOff] - predColor;
                    coeffOff++;
                    outOff++;
                }
                // Steps back to the last copied sample so columns past the edge repeat it, e.g.
                // stride 10 and blkX 8 read columns 8 and 9, and columns 10 and 11 reuse column 9.
                outOff--;
                for (; blkCol < blkX + 4; blkCol++) {
                    coeffsm[coeffOff] = out[outOff] - predColor;
                    coeffOff++;
                }
            }
            for (; blkRow < blkY + 4; blkRow++) {
                // Rows below the plane reuse the last row, which starts at outStride * outHeight -
                // outStride.
                outOff = outStride * outHeight - outStride + Math.min(blkX, outStride);
                int blkCol;
                for (blkCol = blkX; blkCol < Math.min(blkX + 4, outStride); blkCol++) {
                    coeffsm[coeffOff] = out[outOff] - predColor;
                    coeffOff++;
                    outOff++;
                }
                outOff--;
                for (; blkCol < blkX + 4; blkCol++) {
                    coeffsm[coeffOff] = out[outOff] - predColor;
                    coeffOff++;
                }
            }
        }
    }

    public static void addResidual(int[] buffer, int predColor, int[] coeffsm,
                                   int log2OutStride, int blkX, int blkY) {
        // The buffer's width is 1 << log2OutStride, e.g. log2OutStride 3 with blkX 4 and blkY 4
        // starts at (4 << 3) + 4 = 36.
        int stride = 1 << log2OutStride;
        int outOff = (blkY << log2OutStride) + blkX;
        int coeffOff = 0;
        for (int blkRow = 0; blkRow < 4; blkRow++) {
            buffer[outOff] = MathUtil.clip(coeffsm[coeffOff] + predColor);
            buffer[outOff + 1] = MathUtil.clip(coeffsm[coeffOff + 1] + predColor);
            buffer[outOff + 2] = MathUtil.clip(coeffsm[coeffOff + 2] + predColor);
            buffer[outOff + 3] = MathUtil.clip(coeffsm[coeffOff + 3] + predColor);
            coeffOff += 4;
            outOff += stride;
        }
    }

    public static void inverseTransform(int[] dcCoeff, final int[][] coeffsm) {
        // The DC array length picks the layout: 4 for a 2x2 set, 8 for an eight-value set, any
        // other length for 16 luma DCs. In the 2x2 case each value is multiplied by the table
        // entry, shifted left 3, then right 1, e.g. 2 with entry 10 gives 20 << 3 >> 1 = 80.
        if (dcCoeff.length == 4) {
            dcTransformChroma(dcCoeff, BaseOptionsFragment2.quantTable, BaseOptionsFragment2.dequantTable[2][0]);
            for (int i = 0; i < 4; i++)
                dcCoeff[i] = dcCoeff[i] * BaseOptionsFragment2.dequantTable[2][0] << 3 >> 1;
        } else if (dcCoeff.length == 8)
            dcTransformChroma422(dcCoeff, BaseOptionsFragment2.quantTable, BaseOptionsFragment2.dequantTable[2][0]);
        else
            dcTransformLuma(dcCoeff, BaseOptionsFragment2.quantTable, BaseOptionsFragment2.dequantTable[2][0]);
        for (int ac = 0; ac < coeffsm.length; ac++) {
            int[] out = coeffsm[ac];
            ACQuant4x4(out, BaseOptionsFragment2.quantTable, BaseOptionsFragment2.dequantTable[2]);
            // ACQuant4x4 scales index 0 as well, so the DC is written in afterwards to keep it
            // from being scaled twice; coeffsm must not have more blocks than dcCoeff has entries.
            out[0] = dcCoeff[ac];
            ACTransform(out, BaseOptionsFragment2.quantTable);
        }
    }

    /**
     * Applies a four-point butterfly to the rows, then the columns, with one odd input halved in
     * each odd term, and then (x + 32) >> 6. A block holding only DC 64 becomes 64 everywhere
     * after both passes and 1 after the final shift.
     */
    private static void ACTransform(int[] out, int[][] perm) {
        for (int blkRow = 0; blkRow < 16; blkRow += 4) {
            int idx0 = blkRow + 0;
            int idx1 = blkRow + 1;
            int idx2 = blkRow + 2;
            int idx3 = blkRow + 3;
            int a0 = out[idx0] + out[idx2];
            int a1 = out[idx0] - out[idx2];
            int a2 = (out[idx1] >> 1) - out[idx3];
            int a3 = out[idx1] + (out[idx3] >> 1);
            out[idx0] = a0 + a3;
            out[idx1] = a1 + a2;
            out[idx2] = a1 - a2;
            out[idx3] = a0 - a3;
        }
        for (int blkCol = 0; blkCol < 4; blkCol++) {
            int idx0 = blkCol;
            int idx1 = blkCol + 4;
            int idx2 = blkCol + 8;
            int idx3 = blkCol + 12;
            int a0 = out[idx0] + out[idx2];
            int a1 = out[idx0] - out[idx2];
            int a2 = (out[idx1] >> 1) - out[idx3];
            int a3 = out[idx1] + (out[idx3] >> 1);
            out[idx0] = a0 + a3;
            out[idx1] = a1 + a2;
            out[idx2] = a1 - a2;
            out[idx3] = a0 - a3;
        }
        for (int coeffOff = 0; coeffOff < 16; coeffOff++)
            out[coeffOff] = (out[coeffOff] + 32) >> 6;
    }

    /**
     * Scales by eight times the entry: quant << 4 gives sixteen times, and (+1) >> 1 halves it,
     * e.g. 3 with entry 10 gives (480 + 1) >> 1 = 240.
     */
    private static void ACQuant4x4(int[] out, int[][] perm, int[] quant) {
        for (int i = 0; i < 16; i++)
            out[i] = (out[i] * (quant[i] << 4) + 1) >> 1;
    }

    /**
     * Applies a 4x4 Hadamard to the rows, then the columns, and multiplies each value by 2m (x *
     * 16m + 4 >> 3). The four swaps move values between raster order and 2x2-quadrant order
     * (raster 0,1,4,5 first, then 2,3,6,7, and so on). They are their own inverse, and
     * encodeLuma16x16 uses the same exchanges.
     */
    private static void dcTransformLuma(int[] out, int[][] perm, int m) {
        for (int i = 0; i < 16; i += 4) {
            int a0 = out[i] + out[i + 2];
            int a1 = out[i] - out[i + 2];
            int a2 = out[i + 1] - out[i + 3];
            int a3 = out[i + 1] + out[i + 3];
            out[i] = a0 + a3;
            out[i + 1] = a1 + a2;
            out[i + 2] = a1 - a2;
            out[i + 3] = a0 - a3;
        }
        for (int i = 0; i < 4; i++) {
            int a0 = out[i] + out[i + 8];
            int a1 = out[i] - out[i + 8];
            int a2 = out[i + 4] - out[i + 12];
            int a3 = out[i + 4] + out[i + 12];
            out[i] = a0 + a3;
            out[i + 4] = a1 + a2;
            out[i + 8] = a1 - a2;
            out[i + 12] = a0 - a3;
        }
        for (int i = 0; i < 16; i++)
            out[i] = out[i] * (m << 4) + 4 >> 3;
        int tmp = out[2];
        out[2] = out[4];
        out[4] = tmp;
        tmp = out[3];
        out[3] = out[5];
        out[5] = tmp;
        tmp = out[10];
        out[10] = out[12];
        out[12] = tmp;
        tmp = out[11];
        out[11] = out[13];
        out[13] = tmp;
    }

    private static void dcTransformChroma422(int[] out, int[][] perm, int m) {
    }

    // 2x2 Hadamard transform of the chroma DC coefficients
    private static void dcTransformChroma(int[] out, int[][] perm, int m) {
        int a0 = out[0] + out[1];
        int a1 = out[0] - out[1];
        int a2 = out[2] + out[3];
        int a3 = out[2] - out[3];
        // E.g. inputs 1,2,3,4 become 10, -2, -4, 0.
        out[0] = a0 + a2;
        out[1] = a1 + a3;
        out[2] = a0 - a2;
        out[3] = a1 - a3;
    }

    public static ColorSpace[] supportedFormats() {
        return new ColorSpace[]{ColorSpace.YUV420J};
    }

    /**
     * Returns 128 with no neighbours. On the top edge it gives the rounded mean of the left
     * samples, and on the left edge the mean of top samples 0 to 15, each divided by 16. Otherwise
     * it averages both sides with a divide by 32, e.g. all-100 neighbours give (3200 + 16) >> 5 =
     * 100.
     */
    public final int predictLumaDc(int mbX, int mbY) {
        int sum = 0;
        if (mbX == 0 && mbY == 0)
            return 128;
        else if (mbY == 0) {
            for (int color : leftSamples[0])
                sum += color;
            sum += 8;
            return sum >> 4;
        } else if (mbX == 0) {
            for (int x = mbX; x < mbX + 16; x++)
                sum += topSamples[0][x];
            sum += 8;
            return sum >> 4;
        } else {
            int sum2 = 0;
            for (int i = 0; i < leftSamples[0].length; i++)
                sum2 += leftSamples[0][i];
            for (int x = mbX; x < mbX + 16; x++)
                sum += topSamples[0][x];
            sum += sum2 + 16;
            sum >>= 5;
        }
        return sum;
    }

    /**
     * Used for the block at (+4, +4). With both neighbours it averages the left samples 4 to 7 and
     * the top samples from mbX + 4. With one neighbour it averages that side alone, and with none
     * it keeps 128.
     */
    public final int predictChromaDc(int comp, int mbX, int mbY) {
        int pred = 128;
        if (mbX != 0 && mbY != 0)
            pred = averageEightSamples((mbY & 7) + 4, mbX + 4, leftSamples[comp],
                    topSamples[comp]);
        else if (mbX != 0)
            pred = averageFourSamples(leftSamples[comp], (mbY & 7) + 4);
        else if (mbY != 0)
            pred = averageFourSamples(topSamples[comp], mbX + 4);
        return pred;
    }

    public final void encodeLuma16x16(int comp, BitWriter bits, int mbX, int mbY,
                                      int[] dcCoeff) {
        // Four values are coded with tableSet1 and eight with tableSet2. Sixteen are reordered,
        // quantized and Hadamard-transformed, then coded with tableSet0 and a table picked from
        // the neighbour context.
        if (dcCoeff.length == 4) {
            // Quantize the magnitude with rounding and restore the sign
            for (int i = 0; i < 4; i++) {
                int raw = dcCoeff[i];
                // sign is 0 or -1, so (raw ^ sign) - sign is the magnitude, e.g. -5 gives 4 + 1 =
                // 5; the same pair after the shift restores the sign.
                int sign = raw >> 31;
                raw = (raw ^ sign) - sign;
                dcCoeff[i] = (((raw * BaseOptionsFragment2.quantTable[2][0] + 174592) >> 19) ^ sign) - sign;
            }
            dcTransformChroma(dcCoeff, BaseOptionsFragment2.quantTable, BaseOptionsFragment2.dequantTable[2][0]);
            CodeWordFactory quant = quantizers[comp];
            CodeWordFactory.writeCoefficients(bits, dcCoeff,
                    HuffmanTables.tableSet1, 0, dcCoeff.length, new int[]{0, 1, 2, 3},
                    quant.chromaDcTable);
        } else if (dcCoeff.length == 8) {
            dcTransformChroma422(dcCoeff, BaseOptionsFragment2.quantTable, BaseOptionsFragment2.dequantTable[2][0]);
            CodeWordFactory quant = quantizers[comp];
            CodeWordFactory.writeCoefficients(bits, dcCoeff,
                    HuffmanTables.tableSet2, 0, dcCoeff.length,
                    new int[]{0, 1, 2, 3, 4, 5, 6, 7},
                    quant.chromaDcTable);
        } else {
            // Same exchanges as at the end of dcTransformLuma, applied here before quantizing.
            int tmp = dcCoeff[2];
            dcCoeff[2] = dcCoeff[4];
            dcCoeff[4] = tmp;
            tmp = dcCoeff[3];
            dcCoeff[3] = dcCoeff[5];
            dcCoeff[5] = tmp;
            tmp = dcCoeff[10];
            dcCoeff[10] = dcCoeff[12];
            dcCoeff[12] = tmp;
            tmp = dcCoeff[11];
            dcCoeff[11] = dcCoeff[13];
            dcCoeff[13] = tmp;
            for (int i = 0; i < 16; i++) {
                int raw = dcCoeff[i];
                int sign = raw >> 31;
                raw = (raw ^ sign) - sign;
                dcCoeff[i] = (((raw * BaseOptionsFragment2.quantTable[2][0] + 174592) >> 19) ^ sign) - sign;
            }
            // Forward Hadamard: the row pass is unscaled, and the column pass halves each result
            // with >> 1.
            for (int blkRow = 0; blkRow < 16; blkRow += 4) {
                int a0 = dcCoeff[blkRow + 0] + dcCoeff[blkRow + 3];
                int a1 = dcCoeff[blkRow + 1] + dcCoeff[blkRow + 2];
                int a2 = dcCoeff[blkRow + 1] - dcCoeff[blkRow + 2];
                int a3 = dcCoeff[blkRow + 0] - dcCoeff[blkRow + 3];
                dcCoeff[blkRow + 0] = a0 + a1;
                dcCoeff[blkRow + 1] = a3 + a2;
                dcCoeff[blkRow + 2] = a0 - a1;
                dcCoeff[blkRow + 3] = a3 - a2;
            }
            for (int blkRow = 0; blkRow < 4; blkRow++) {
                int a0 = dcCoeff[blkRow + 12] + dcCoeff[blkRow + 0];
                int a1 = dcCoeff[blkRow + 4] + dcCoeff[blkRow + 8];
                int a2 = dcCoeff[blkRow + 4] - dcCoeff[blkRow + 8];
                int a3 = dcCoeff[blkRow + 0] - dcCoeff[blkRow + 12];
                dcCoeff[blkRow + 0] = (a0 + a1) >> 1;
                dcCoeff[blkRow + 4] = (a3 + a2) >> 1;
                dcCoeff[blkRow + 8] = (a0 - a1) >> 1;
                dcCoeff[blkRow + 12] = (a3 - a2) >> 1;
            }
            CodeWordFactory quant = quantizers[comp];
            MBType curMbTypeType = MBType.I_16x16;
            VlcTable[] coeffsm = HuffmanTables.tableSet0;
            int[] scan = BaseOptionsFragment2.scanOrder;

            boolean mbAvailA = mbX != 0;
            boolean mbAvailB = mbY != 0;
            // Reads the values encodeChroma stored for the left row and the top column; this
            // branch does not update them.
            int codedBlockFlagA = quant.leftTotalCoeffs[mbY & quant.leftIndexMask];
            int codedBlockFlagB = quant.topTotalCoeffs[mbX];

            int codedBlockPatternLuma = 0;
            int codedBlockPatternChroma = 0;
            // curMbTypeType is always I_16x16 here, so both checks pass; >> 4 maps stored values
            // below 16 to 0 and, e.g., 20 to 1.
            if (curMbTypeType != null) {
                codedBlockPatternLuma = (codedBlockFlagA >> 4);
                codedBlockPatternChroma = (codedBlockFlagB >> 4);
            }

            // Table context from the left and top neighbours' coefficient counts
            int flagA = 0;
            int flagB = 0;
            if (mbAvailA) {
                int bit = 0;
                if (curMbTypeType != null)
                    bit = codedBlockPatternLuma;
                flagA = bit;
            }
            if (mbAvailB) {
                int bit = 0;
                if (curMbTypeType != null)
                    bit = codedBlockPatternChroma;
                flagB = bit;
            }
            int flag;
            // Both neighbours round the average up, e.g. 3 and 4 give (3 + 4 + 1) >> 1 = 4; a
            // single neighbour gives its own flag, and none gives 0.
            if (mbAvailA && mbAvailB) {
                flag = (flagA + flagB + 1) >> 1;
            } else {
                flag = flagA;
                if (!mbAvailA)
                    flag = mbAvailB ? flagB : 0;
            }
            int codedBlockFlagAC = flag;
            // Math.min caps the tableCache index at 8.
            CodeWordFactory.writeCoefficients(bits, dcCoeff,
                    coeffsm, 0, 16, scan,
                    HuffmanTables.tableCache[(Math.min(codedBlockFlagAC, 8))]);
        }
    }

    public final void encodeChroma(int comp, BitWriter bits, int mbX, int mbY,
                                   int[][] blocks) {

        // For each block, AC positions 1 to 15 are quantized and written with a context from the
        // left and top stored values. The value writeCoefficients returns then becomes the stored
        // context at this block's position.
        for (int ac = 0; ac < blocks.length; ac++) {
            int[] out = blocks[ac];
            // Quantize the AC magnitudes with rounding and restore the sign
            for (int i = 1; i < 16; i++) {
                int raw = out[i];
                int sign = raw >> 31;
                raw = (raw ^ sign) - sign;
                // Each position uses its own quantTable[2][i] entry and a shift of 18, where the
                // DC path uses 19.
                out[i] = (((raw * BaseOptionsFragment2.quantTable[2][i] + 87296) >> 18) ^ sign) - sign;
            }

            CodeWordFactory quant = quantizers[comp];
            // blkX and blkY are sample positions offset by the per-block xIndices and yIndices;
            // they index topTotalCoeffs directly and leftTotalCoeffs through leftIndexMask.
            int blkX = mbX + HuffmanTables.xIndices[ac];
            int blkY = mbY + HuffmanTables.yIndices[ac];

            MBType curMbTypeType = MBType.I_16x16;
            int[] coeffsm = blocks[ac];
            VlcTable[] coeffCodes = HuffmanTables.tableSet0;
            int[] scan = BaseOptionsFragment2.scanOrder;

            boolean mbAvailA = blkX != 0;
            boolean mbAvailB = blkY != 0;

            int codedBlockFlagA = quant.leftTotalCoeffs[(blkY & quant.leftIndexMask)];
            int codedBlockFlagB = quant.topTotalCoeffs[(blkX)];

            int codedBlockPatternLuma = 0;
            int codedBlockPatternChroma = 0;
            if (curMbTypeType != null) {
                codedBlockPatternLuma = (codedBlockFlagA >> 4);
                codedBlockPatternChroma = (codedBlockFlagB >> 4);
            }

            int flagA = 0;
            int flagB = 0;
            if (mbAvailA) {
                int bit = 0;
                if (curMbTypeType != null)
                    bit = codedBlockPatternLuma;
                flagA = bit;
            }
            if (mbAvailB) {
                int bit = 0;
                if (curMbTypeType != null)
                    bit = codedBlockPatternChroma;
                flagB = bit;
            }
            int flag;
            if (mbAvailA && mbAvailB) {
                flag = (flagA + flagB + 1) >> 1;
            } else {
                flag = flagA;
                if (!mbAvailA)
                    flag = mbAvailB ? flagB : 0;
            }
            int codedBlockFlagAC = flag;

            // Writes 15 coefficients from index 1, leaving out the DC at index 0.
            int codedBlockFlagAc = CodeWordFactory.writeCoefficients(bits, coeffsm,
                    coeffCodes, 1, 15, scan,
                    HuffmanTables.tableCache[(Math.min(codedBlockFlagAC, 8))]);

            // Storing into both arrays makes this result the left context for the next block in
            // the row and the top context for the block below.
            quant.leftTotalCoeffs[blkY & quant.leftIndexMask] = codedBlockFlagAc;
            quant.topTotalCoeffs[blkX] = codedBlockFlagAc;

        }
    }

    /**
     * Rebuilds an 8x8 area with stride 8 (log2 3) in blockColors, which needs 64 entries. Each
     * quadrant's prediction follows the same rules as in predictSubBlocks, so the value added back
     * equals the one subtracted.
     */
    public final void predictChroma8x8(int[] blockColors, int comp, int mbX,
                                       int mbY, int[][] coeffsm) {
        int pred = 128;
        if (mbX != 0 && mbY != 0)
            pred = averageEightSamples(mbY & 7, mbX, leftSamples[comp],
                    topSamples[comp]);
        else if (mbX != 0)
            pred = averageFourSamples(leftSamples[comp], mbY & 7);
        else if (mbY != 0)
            pred = averageFourSamples(topSamples[comp], mbX);

        addResidual(blockColors, pred, coeffsm[0], 3, 0, 0);
        pred = 128;
        // Upper-right block: the top samples from mbX + 4 are preferred, and the left samples at
        // mbY & 7 are the fallback.
        if (mbY != 0)
            pred = averageFourSamples(topSamples[comp], mbX + 4);
        else if (mbX != 0)
            pred = averageFourSamples(leftSamples[comp], mbY & 7);

        addResidual(blockColors, pred, coeffsm[1], 3, 4, 0);
        pred = 128;
        // Lower-left block: the left samples from (mbY & 7) + 4 are preferred, and the top samples
        // at mbX are the fallback.
        if (mbX != 0)
            pred = averageFourSamples(leftSamples[comp], (mbY & 7) + 4);
        else if (mbY != 0)
            pred = averageFourSamples(topSamples[comp], mbX);

        addResidual(blockColors, pred, coeffsm[2], 3, 0, 4);
        addResidual(blockColors, predictChromaDc(comp, mbX, mbY), coeffsm[3],
                3, 4, 4);

    }

    public final int[][] predictSubBlocks(Picture pic, int comp, int shiftX, int shiftY,
                                          int mbX, int mbY) {

        // + binds tighter than >>, so this allocates 16 >> (shiftX + shiftY) blocks, e.g. shifts 1
        // and 1 give 4; only the first four are filled below.
        int[][] coeffsm = new int[16 >> shiftX + shiftY][16];
        int pred = 128;
        if (mbX != 0 && mbY != 0)
            pred = averageEightSamples(mbY & 7, mbX, leftSamples[comp],
                    topSamples[comp]);
        else if (mbX != 0)
            pred = averageFourSamples(leftSamples[comp], mbY & 7);
        else if (mbY != 0)
            pred = averageFourSamples(topSamples[comp], mbX);
        // The plane width serves as the stride, and extractBlock repeats edge samples for blocks
        // that cross the plane's border.
        extractBlock(pic.getPlaneWidth(comp), pic.getPlaneHeight(comp), mbX, mbY,
                pred, pic.data[comp], coeffsm[0]);

        BaseOptionsFragment2.forwardTransform(coeffsm[0]);

        pred = 128;
        if (mbY != 0)
            pred = averageFourSamples(topSamples[comp], mbX + 4);
        else if (mbX != 0)
            pred = averageFourSamples(leftSamples[comp], mbY & 7);
        extractBlock(pic.getPlaneWidth(comp), pic.getPlaneHeight(comp), mbX + 4, mbY,
                pred, pic.data[comp], coeffsm[1]);

        BaseOptionsFragment2.forwardTransform(coeffsm[1]);

        pred = 128;
        if (mbX != 0)
            pred = averageFourSamples(leftSamples[comp], (mbY & 7) + 4);
        else if (mbY != 0)
            pred = averageFourSamples(topSamples[comp], mbX);
        extractBlock(pic.getPlaneWidth(comp), pic.getPlaneHeight(comp), mbX, mbY + 4,
                pred, pic.data[comp], coeffsm[2]);

        BaseOptionsFragment2.forwardTransform(coeffsm[2]);

        extractBlock(pic.getPlaneWidth(comp), pic.getPlaneHeight(comp), mbX + 4, mbY + 4,
                predictChromaDc(comp, mbX, mbY), pic.data[comp],
                coeffsm[3]);

        BaseOptionsFragment2.forwardTransform(coeffsm[3]);

        return coeffsm;
    }

}

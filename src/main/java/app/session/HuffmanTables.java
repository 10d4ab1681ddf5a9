/*
 * Builds every variable-length code table once, during class initialization, and exposes them as
 * static fields. Four HuffmanCode arrays hold symbol-to-bit-string tables, where each later table
 * in an array covers fewer symbols. Five LeafCodeTables map pairs of small numbers to codes, and
 * some are shared by several tableCache slots. Four 16-entry arrays give the position of each 4x4
 * block in a 16x16 area. The static block fills the tables in a fixed order, so no table may be
 * read before class initialization completes.
 */
package app.session;

import com.melnoto.sdk.internal.adformats.fullscreen.constants.FullscreenConstants;
import com.google.android.play.core.install.aI.kFKwPkVL;

import kotlin.reflect.jvm.internal.impl.resolve.constants.wHA.EJsEtzLmxzxECL;

import kw.strings.CodeStrings;

import net.pubnative.lite.sdk.db.JMm.RlCEXdUwAX;

public final class HuffmanTables {
    /**
     * Slots 0 and 1 share one table, slots 2 and 3 share another, slots 4 to 7 share a third, and
     * slot 8 holds the fixed-length table. The same object is stored in several slots, so a change
     * to one slot's table shows in all of them.
     */
    public static final HuffmanCode[] tableCache = new HuffmanCode[10];
    /**
     * Entry k holds codes for symbols 0 through 15 - k, so entry 0 has 16 symbols and entry 14 has
     * only 2.
     */
    public static final HuffmanCode[] tableSet0;
    /**
     * Entry k holds codes for symbols 0 through 3 - k.
     */
    public static final HuffmanCode[] tableSet1;
    /**
     * Entry k holds codes for symbols 0 through 7 - k.
     */
    public static final HuffmanCode[] tableSet2;
    /**
     * For block k, xOffsets and yOffsets give its pixel position and xIndices and yIndices give
     * the same position in units of 4. Blocks 0 to 3 fill the top-left 8x8 quarter, 4 to 7 the
     * top-right, 8 to 11 the bottom-left and 12 to 15 the bottom-right.
     */
    public static final int[] xOffsets;
    public static final int[] yOffsets;
    public static final int[] xIndices;
    public static final int[] yIndices;
    /**
     * shortTable covers pairs whose first number runs from 0 to 4, and longTable covers pairs
     * whose first number runs from 0 to 8.
     */
    public static final LeafCodeTable shortTable;
    public static final LeafCodeTable longTable;
    /**
     * The first six entries cover 2 to 7 symbols; the last covers 15 symbols, with codes growing
     * from 3 to 11 bits.
     */
    public static final HuffmanCode[] tableSet3;

    static {
        HuffmanCode[] codes = new HuffmanCode[15];
        // Tables are built in a fixed pattern. HuffmanTreeBuilder.of takes the first two
        // code/symbol pairs and append adds each further pair. HuffmanTableFactory.create receives
        // the last two pairs together with the builder. Each code string is written most
        // significant bit first.
        BitstreamBuilder builder = HuffmanTreeBuilder.of("1", 0, "011", 1);
        // Several tables reuse this shared code string for different symbols, so the string's
        // value affects every table that appends it.
        String commonCode = kFKwPkVL.NofSSMFWYxt;
        // Codes lengthen as the symbol grows. For example, symbol 0 is the single bit 1, symbol 1
        // is 011, and symbol 15 is the nine bits 000000001.
        codes[0] = HuffmanTableFactory.create(builder.append(commonCode, 2).append("0011", 3).append("0010", 4).append("00011", 5).append("00010", 6).append("000011", 7).append("000010", 8).append("0000011", 9).append("0000010", 10).append("00000011", 11).append("00000010", 12).append("000000011", 13), "000000010", 14, "000000001", 15);
        codes[1] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("111", 0, "110", 1).append("101", 2).append("100", 3).append("011", 4).append("0101", 5).append("0100", 6).append("0011", 7).append("0010", 8).append("00011", 9).append("00010", 10).append("000011", 11).append("000010", 12), "000001", 13, "000000", 14);
        codes[2] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("0101", 0, "111", 1).append("110", 2).append("101", 3).append("0100", 4).append("0011", 5).append("100", 6).append("011", 7).append("0010", 8).append("00011", 9).append("00010", 10).append("000001", 11), "00001", 12, "000000", 13);
        codes[3] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("00011", 0, "111", 1).append("0101", 2).append("0100", 3).append("110", 4).append("101", 5).append("100", 6).append("0011", 7).append("011", 8).append("0010", 9).append("00010", 10), "00001", 11, "00000", 12);
        codes[4] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("0101", 0, "0100", 1).append("0011", 2).append("111", 3).append("110", 4).append("101", 5).append("100", 6).append("011", 7).append("0010", 8).append("00001", 9), "0001", 10, "00000", 11);
        codes[5] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("000001", 0, "00001", 1).append("111", 2).append("110", 3).append("101", 4).append("100", 5).append("011", 6).append(commonCode, 7).append("0001", 8), "001", 9, "000000", 10);
        codes[6] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("000001", 0, "00001", 1).append("101", 2).append("100", 3).append("011", 4).append("11", 5).append(commonCode, 6).append("0001", 7), "001", 8, "000000", 9);
        codes[7] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("000001", 0, "0001", 1).append("00001", 2).append("011", 3).append("11", 4).append("10", 5).append(commonCode, 6), "001", 7, "000000", 8);
        codes[8] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("000001", 0, "000000", 1).append("0001", 2).append("11", 3).append("10", 4).append("001", 5), "01", 6, "00001", 7);
        codes[9] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("00001", 0, "00000", 1).append("001", 2).append("11", 3).append("10", 4), "01", 5, "0001", 6);
        codes[10] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("0000", 0, "0001", 1).append("001", 2).append(commonCode, 3), "1", 4, "011", 5);
        codes[11] = HuffmanTableFactory.create(HuffmanTreeBuilder.of(EJsEtzLmxzxECL.zlASfReprV, 0, "0001", 1).append("01", 2), "1", 3, "001", 4);
        codes[12] = HuffmanTableFactory.create(HuffmanTreeBuilder.of("000", 0, "001", 1), "1", 2, "01", 3);
        // The two smallest tables are finished with build() directly, without passing their final
        // pairs through HuffmanTableFactory.create.
        codes[13] = HuffmanTreeBuilder.of("00", 0, "01", 1).append("1", 2).build();
        // Two symbols with one bit each: 0 codes symbol 0 and 1 codes symbol 1.
        codes[14] = new BitstreamBuilder().append("0", 0).append("1", 1).build();
        tableSet0 = codes;
        // The last table reverses the bit choice of tableSet0[14]: 1 codes symbol 0 and 0 codes
        // symbol 1.
        tableSet1 = new HuffmanCode[]{HuffmanTableFactory.create(HuffmanTreeBuilder.of("1", 0, "01", 1), "001", 2, "000", 3), HuffmanTreeBuilder.of("1", 0, "01", 1).append(CodeStrings.codeWord, 2).build(), new BitstreamBuilder().append("1", 0).append("0", 1).build()};
        // The middle tables use codes of nearly equal length. tableSet2[4], for example, gives
        // each of symbols 0 to 3 its own 2-bit code, 00 to 11.
        tableSet2 = new HuffmanCode[]{HuffmanTableFactory.create(HuffmanTreeBuilder.of("1", 0, commonCode, 1).append("011", 2).append("0010", 3).append("0011", 4).append("0001", 5), "00001", 6, "00000", 7), HuffmanTableFactory.create(HuffmanTreeBuilder.of("000", 0, "01", 1).append("001", 2).append("100", 3).append("101", 4), "110", 5, "111", 6), HuffmanTableFactory.create(HuffmanTreeBuilder.of("000", 0, "001", 1).append("01", 2).append("10", 3), "110", 4, "111", 5), HuffmanTableFactory.create(HuffmanTreeBuilder.of("110", 0, "00", 1).append("01", 2), "10", 3, "111", 4), HuffmanTableFactory.create(HuffmanTreeBuilder.of("00", 0, "01", 1), "10", 2, "11", 3), HuffmanTreeBuilder.of("00", 0, "01", 1).append("1", 2).build(), new BitstreamBuilder().append("0", 0).append("1", 1).build()};
        // Example: block 6 sits at x = 8, y = 4, and its indices are 2 and 1. Each index equals
        // the offset divided by 4.
        xOffsets = new int[]{0, 4, 0, 4, 8, 12, 8, 12, 0, 4, 0, 4, 8, 12, 8, 12};
        yOffsets = new int[]{0, 0, 4, 4, 0, 0, 4, 4, 8, 8, 12, 12, 8, 8, 12, 12};
        xIndices = new int[]{0, 1, 0, 1, 2, 3, 2, 3, 0, 1, 0, 1, 2, 3, 2, 3};
        yIndices = new int[]{0, 0, 1, 1, 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 3, 3};
        // Each of the four large pair tables gets 62 entries. The first number of a pair runs from
        // 0 to 16, and the second runs from 0 up to the smaller of the first number and 3. So
        // there is 1 entry for first number 0, 2 for 1, 3 for 2, and 4 each for 3 through 16.
        BitstreamBuilder builder1 = new BitstreamBuilder();
        // The (0, 0) pair is appended alone, with the plain value 0 rather than a CodeWordFactory
        // result.
        builder1.append("1", 0);
        // Each call passes three entries, each made of a first number, a second number and a code
        // string. The builder sits between the first pair and its code string.
        HuffmanEntryWriter.writeEntries(1, 0, builder1, RlCEXdUwAX.KJFvLisgYAWpXW, 1, 1, "01", 2, 0, "00000111");
        HuffmanEntryWriter.writeEntries(2, 1, builder1, "000100", 2, 2, "001", 3, 0, "000000111");
        HuffmanEntryWriter.writeEntries(3, 1, builder1, "00000110", 3, 2, "0000101", 3, 3, "00011");
        HuffmanEntryWriter.writeEntries(4, 0, builder1, "0000000111", 4, 1, "000000110", 4, 2, "00000101");
        HuffmanEntryWriter.writeEntries(4, 3, builder1, "000011", 5, 0, "00000000111", 5, 1, "0000000110");
        HuffmanEntryWriter.writeEntries(5, 2, builder1, "000000101", 5, 3, "0000100", 6, 0, "0000000001111");
        HuffmanEntryWriter.writeEntries(6, 1, builder1, "00000000110", 6, 2, "0000000101", 6, 3, "00000100");
        HuffmanEntryWriter.writeEntries(7, 0, builder1, "0000000001011", 7, 1, "0000000001110", 7, 2, "00000000101");
        HuffmanEntryWriter.writeEntries(7, 3, builder1, "000000100", 8, 0, "0000000001000", 8, 1, "0000000001010");
        HuffmanEntryWriter.writeEntries(8, 2, builder1, "0000000001101", 8, 3, "0000000100", 9, 0, "00000000001111");
        HuffmanEntryWriter.writeEntries(9, 1, builder1, "00000000001110", 9, 2, "0000000001001", 9, 3, "00000000100");
        HuffmanEntryWriter.writeEntries(10, 0, builder1, "00000000001011", 10, 1, "00000000001010", 10, 2, "00000000001101");
        HuffmanEntryWriter.writeEntries(10, 3, builder1, "0000000001100", 11, 0, "000000000001111", 11, 1, "000000000001110");
        HuffmanEntryWriter.writeEntries(11, 2, builder1, "00000000001001", 11, 3, "00000000001100", 12, 0, "000000000001011");
        HuffmanEntryWriter.writeEntries(12, 1, builder1, "000000000001010", 12, 2, "000000000001101", 12, 3, "00000000001000");
        HuffmanEntryWriter.writeEntries(13, 0, builder1, "0000000000001111", 13, 1, "000000000000001", 13, 2, "000000000001001");
        HuffmanEntryWriter.writeEntries(13, 3, builder1, "000000000001100", 14, 0, "0000000000001011", 14, 1, "0000000000001110");
        HuffmanEntryWriter.writeEntries(14, 2, builder1, "0000000000001101", 14, 3, "000000000001000", 15, 0, "0000000000000111");
        HuffmanEntryWriter.writeEntries(15, 1, builder1, "0000000000001010", 15, 2, "0000000000001001", 15, 3, "0000000000001100");
        HuffmanEntryWriter.writeEntries(16, 0, builder1, "0000000000000100", 16, 1, "0000000000000110", 16, 2, "0000000000000101");
        // After the triples, one pair is left over, so it is appended directly with
        // CodeWordFactory.codeWord(16, 3) as its value.
        builder1.append("0000000000001000", CodeWordFactory.codeWord(16, 3));
        LeafCodeTable table1 = builder1.build();
        // Slots 0 and 1 hold the same object.
        tableCache[1] = table1;
        tableCache[0] = table1;
        BitstreamBuilder builder5 = new BitstreamBuilder();
        // In this table the (0, 0) pair is part of the first triple. Its codes are shorter at the
        // start, for example 11 for (0, 0) and 10 for (1, 1).
        HuffmanEntryWriter.writeEntries(0, 0, builder5, "11", 1, 0, "001011", 1, 1, "10");
        HuffmanEntryWriter.writeEntries(2, 0, builder5, "000111", 2, 1, "00111", 2, 2, "011");
        HuffmanEntryWriter.writeEntries(3, 0, builder5, "0000111", 3, 1, "001010", 3, 2, "001001");
        HuffmanEntryWriter.writeEntries(3, 3, builder5, "0101", 4, 0, "00000111", 4, 1, "000110");
        HuffmanEntryWriter.writeEntries(4, 2, builder5, "000101", 4, 3, "0100", 5, 0, "00000100");
        HuffmanEntryWriter.writeEntries(5, 1, builder5, "0000110", 5, 2, "0000101", 5, 3, "00110");
        HuffmanEntryWriter.writeEntries(6, 0, builder5, "000000111", 6, 1, "00000110", 6, 2, "00000101");
        HuffmanEntryWriter.writeEntries(6, 3, builder5, "001000", 7, 0, "00000001111", 7, 1, "000000110");
        HuffmanEntryWriter.writeEntries(7, 2, builder5, "000000101", 7, 3, "000100", 8, 0, "00000001011");
        HuffmanEntryWriter.writeEntries(8, 1, builder5, "00000001110", 8, 2, "00000001101", 8, 3, "0000100");
        HuffmanEntryWriter.writeEntries(9, 0, builder5, "000000001111", 9, 1, "00000001010", 9, 2, "00000001001");
        HuffmanEntryWriter.writeEntries(9, 3, builder5, "000000100", 10, 0, "000000001011", 10, 1, "000000001110");
        HuffmanEntryWriter.writeEntries(10, 2, builder5, "000000001101", 10, 3, "00000001100", 11, 0, "000000001000");
        HuffmanEntryWriter.writeEntries(11, 1, builder5, "000000001010", 11, 2, "000000001001", 11, 3, "00000001000");
        HuffmanEntryWriter.writeEntries(12, 0, builder5, "0000000001111", 12, 1, "0000000001110", 12, 2, "0000000001101");
        HuffmanEntryWriter.writeEntries(12, 3, builder5, "000000001100", 13, 0, "0000000001011", 13, 1, "0000000001010");
        HuffmanEntryWriter.writeEntries(13, 2, builder5, "0000000001001", 13, 3, "0000000001100", 14, 0, "0000000000111");
        HuffmanEntryWriter.writeEntries(14, 1, builder5, "00000000001011", 14, 2, "0000000000110", 14, 3, "0000000001000");
        HuffmanEntryWriter.writeEntries(15, 0, builder5, "00000000001001", 15, 1, "00000000001000", 15, 2, "00000000001010");
        HuffmanEntryWriter.writeEntries(15, 3, builder5, "0000000000001", 16, 0, "00000000000111", 16, 1, "00000000000110");
        // This table has two pairs left over after the triples: (16, 2) and (16, 3).
        int code = CodeWordFactory.codeWord(16, 2);
        // The code string for (16, 2) comes from a shared constant rather than a literal.
        builder5.append(FullscreenConstants.numericIdString, code);
        builder5.append("00000000000100", CodeWordFactory.codeWord(16, 3));
        LeafCodeTable table3 = builder5.build();
        // Slots 2 and 3 share this table.
        tableCache[3] = table3;
        tableCache[2] = table3;
        BitstreamBuilder builder8 = new BitstreamBuilder();
        // Codes in this table run from 4 to 10 bits, flatter than the first two tables, where the
        // longest codes reach 16 and 14 bits.
        HuffmanEntryWriter.writeEntries(0, 0, builder8, "1111", 1, 0, "001111", 1, 1, "1110");
        HuffmanEntryWriter.writeEntries(2, 0, builder8, "001011", 2, 1, "01111", 2, 2, "1101");
        HuffmanEntryWriter.writeEntries(3, 0, builder8, "001000", 3, 1, "01100", 3, 2, "01110");
        HuffmanEntryWriter.writeEntries(3, 3, builder8, "1100", 4, 0, "0001111", 4, 1, "01010");
        HuffmanEntryWriter.writeEntries(4, 2, builder8, "01011", 4, 3, "1011", 5, 0, "0001011");
        HuffmanEntryWriter.writeEntries(5, 1, builder8, "01000", 5, 2, "01001", 5, 3, "1010");
        HuffmanEntryWriter.writeEntries(6, 0, builder8, "0001001", 6, 1, "001110", 6, 2, "001101");
        HuffmanEntryWriter.writeEntries(6, 3, builder8, "1001", 7, 0, "0001000", 7, 1, "001010");
        HuffmanEntryWriter.writeEntries(7, 2, builder8, "001001", 7, 3, "1000", 8, 0, "00001111");
        HuffmanEntryWriter.writeEntries(8, 1, builder8, "0001110", 8, 2, "0001101", 8, 3, "01101");
        HuffmanEntryWriter.writeEntries(9, 0, builder8, "00001011", 9, 1, "00001110", 9, 2, "0001010");
        HuffmanEntryWriter.writeEntries(9, 3, builder8, "001100", 10, 0, "000001111", 10, 1, "00001010");
        HuffmanEntryWriter.writeEntries(10, 2, builder8, "00001101", 10, 3, "0001100", 11, 0, "000001011");
        HuffmanEntryWriter.writeEntries(11, 1, builder8, "000001110", 11, 2, "00001001", 11, 3, "00001100");
        HuffmanEntryWriter.writeEntries(12, 0, builder8, "000001000", 12, 1, "000001010", 12, 2, "000001101");
        HuffmanEntryWriter.writeEntries(12, 3, builder8, "00001000", 13, 0, "0000001101", 13, 1, "000000111");
        HuffmanEntryWriter.writeEntries(13, 2, builder8, "000001001", 13, 3, "000001100", 14, 0, "0000001001");
        HuffmanEntryWriter.writeEntries(14, 1, builder8, "0000001100", 14, 2, "0000001011", 14, 3, "0000001010");
        HuffmanEntryWriter.writeEntries(15, 0, builder8, "0000000101", 15, 1, "0000001000", 15, 2, "0000000111");
        HuffmanEntryWriter.writeEntries(15, 3, builder8, "0000000110", 16, 0, "0000000001", 16, 1, "0000000100");
        builder8.append("0000000011", CodeWordFactory.codeWord(16, 2));
        builder8.append("0000000010", CodeWordFactory.codeWord(16, 3));
        LeafCodeTable table7 = builder8.build();
        // Four slots, 4 to 7, reference this one table.
        tableCache[7] = table7;
        tableCache[6] = table7;
        tableCache[5] = table7;
        tableCache[4] = table7;
        BitstreamBuilder builder11 = new BitstreamBuilder();
        // Every code in this table is exactly 6 bits. After the first three pairs, the codes
        // simply count upward, from 000100 for (2, 0) to 111111 for (16, 3).
        HuffmanEntryWriter.writeEntries(0, 0, builder11, "000011", 1, 0, "000000", 1, 1, "000001");
        HuffmanEntryWriter.writeEntries(2, 0, builder11, "000100", 2, 1, "000101", 2, 2, "000110");
        HuffmanEntryWriter.writeEntries(3, 0, builder11, "001000", 3, 1, "001001", 3, 2, "001010");
        HuffmanEntryWriter.writeEntries(3, 3, builder11, "001011", 4, 0, "001100", 4, 1, "001101");
        HuffmanEntryWriter.writeEntries(4, 2, builder11, "001110", 4, 3, "001111", 5, 0, "010000");
        HuffmanEntryWriter.writeEntries(5, 1, builder11, "010001", 5, 2, "010010", 5, 3, "010011");
        HuffmanEntryWriter.writeEntries(6, 0, builder11, "010100", 6, 1, "010101", 6, 2, "010110");
        HuffmanEntryWriter.writeEntries(6, 3, builder11, "010111", 7, 0, "011000", 7, 1, "011001");
        HuffmanEntryWriter.writeEntries(7, 2, builder11, "011010", 7, 3, "011011", 8, 0, "011100");
        HuffmanEntryWriter.writeEntries(8, 1, builder11, "011101", 8, 2, "011110", 8, 3, "011111");
        HuffmanEntryWriter.writeEntries(9, 0, builder11, "100000", 9, 1, "100001", 9, 2, "100010");
        HuffmanEntryWriter.writeEntries(9, 3, builder11, "100011", 10, 0, "100100", 10, 1, "100101");
        HuffmanEntryWriter.writeEntries(10, 2, builder11, "100110", 10, 3, "100111", 11, 0, "101000");
        HuffmanEntryWriter.writeEntries(11, 1, builder11, "101001", 11, 2, "101010", 11, 3, "101011");
        HuffmanEntryWriter.writeEntries(12, 0, builder11, "101100", 12, 1, "101101", 12, 2, "101110");
        HuffmanEntryWriter.writeEntries(12, 3, builder11, "101111", 13, 0, "110000", 13, 1, "110001");
        HuffmanEntryWriter.writeEntries(13, 2, builder11, "110010", 13, 3, "110011", 14, 0, "110100");
        HuffmanEntryWriter.writeEntries(14, 1, builder11, "110101", 14, 2, "110110", 14, 3, "110111");
        HuffmanEntryWriter.writeEntries(15, 0, builder11, "111000", 15, 1, "111001", 15, 2, "111010");
        HuffmanEntryWriter.writeEntries(15, 3, builder11, "111011", 16, 0, "111100", 16, 1, "111101");
        builder11.append("111110", CodeWordFactory.codeWord(16, 2));
        builder11.append("111111", CodeWordFactory.codeWord(16, 3));
        // Slot 8 is the only slot holding this fixed-length table.
        tableCache[8] = builder11.build();
        BitstreamBuilder builder14 = new BitstreamBuilder();
        // This table has 14 entries: first numbers 0 to 4, with second numbers up to the smaller
        // of the first number and 3. Four triples cover 12 of them, and the last two pairs are
        // appended directly.
        HuffmanEntryWriter.writeEntries(0, 0, builder14, "01", 1, 0, "000111", 1, 1, "1");
        HuffmanEntryWriter.writeEntries(2, 0, builder14, "000100", 2, 1, "000110", 2, 2, "001");
        HuffmanEntryWriter.writeEntries(3, 0, builder14, "000011", 3, 1, "0000011", 3, 2, "0000010");
        HuffmanEntryWriter.writeEntries(3, 3, builder14, "000101", 4, 0, "000010", 4, 1, "00000011");
        builder14.append("00000010", CodeWordFactory.codeWord(4, 2));
        builder14.append("0000000", CodeWordFactory.codeWord(4, 3));
        // Most codes here are 6 to 8 bits, and the shortest are 1 bit for (1, 1) and 2 bits for
        // (0, 0).
        shortTable = builder14.build();
        BitstreamBuilder builder17 = new BitstreamBuilder();
        // This table has 30 entries, for first numbers 0 to 8. Nine triples cover 27 of them, and
        // the last three pairs, (8, 1) to (8, 3), are appended directly.
        HuffmanEntryWriter.writeEntries(0, 0, builder17, "1", 1, 0, "0001111", 1, 1, "01");
        HuffmanEntryWriter.writeEntries(2, 0, builder17, "0001110", 2, 1, "0001101", 2, 2, "001");
        HuffmanEntryWriter.writeEntries(3, 0, builder17, "000000111", 3, 1, "0001100", 3, 2, "0001011");
        HuffmanEntryWriter.writeEntries(3, 3, builder17, "00001", 4, 0, "000000110", 4, 1, "000000101");
        HuffmanEntryWriter.writeEntries(4, 2, builder17, "0001010", 4, 3, "000001", 5, 0, "0000000111");
        HuffmanEntryWriter.writeEntries(5, 1, builder17, "0000000110", 5, 2, "000000100", 5, 3, "0001001");
        HuffmanEntryWriter.writeEntries(6, 0, builder17, "00000000111", 6, 1, "00000000110", 6, 2, "0000000101");
        HuffmanEntryWriter.writeEntries(6, 3, builder17, "0001000", 7, 0, "000000000111", 7, 1, "000000000110");
        HuffmanEntryWriter.writeEntries(7, 2, builder17, "00000000101", 7, 3, "0000000100", 8, 0, "0000000000111");
        builder17.append("000000000101", CodeWordFactory.codeWord(8, 1));
        builder17.append("000000000100", CodeWordFactory.codeWord(8, 2));
        builder17.append("00000000100", CodeWordFactory.codeWord(8, 3));
        longTable = builder17.build();
        // The first entry codes symbol 0 as 1 and symbol 1 as 0. The second codes symbols 0 to 2
        // as 1, 01 and 00.
        tableSet3 = new HuffmanCode[]{new BitstreamBuilder().append("1", 0).append("0", 1).build(), HuffmanTreeBuilder.of("1", 0, "01", 1).append("00", 2).build(), HuffmanTableFactory.create(HuffmanTreeBuilder.of("11", 0, "10", 1), "01", 2, "00", 3), HuffmanTableFactory.create(HuffmanTreeBuilder.of("11", 0, "10", 1).append("01", 2), "001", 3, "000", 4), HuffmanTableFactory.create(HuffmanTreeBuilder.of("11", 0, "10", 1).append("011", 2).append(commonCode, 3), "001", 4, "000", 5), HuffmanTableFactory.create(HuffmanTreeBuilder.of("11", 0, "000", 1).append("001", 2).append("011", 3).append(commonCode, 4), "101", 5, "100", 6), HuffmanTableFactory.create(HuffmanTreeBuilder.of("111", 0, "110", 1).append("101", 2).append("100", 3).append("011", 4).append(commonCode, 5).append("001", 6).append("0001", 7).append("00001", 8).append("000001", 9).append("0000001", 10).append("00000001", 11).append("000000001", 12), "0000000001", 13, "00000000001", 14)};
    }

}

/*
 * A HuffmanCode whose input value is first mapped to a position through the builder's indexByValue
 * array; the code and length stored at that position are then emitted through the BitWriter.
 */
package app.session;

public final class LeafCodeTable extends HuffmanCode {
    public final BitstreamBuilder table;

    public LeafCodeTable(BitstreamBuilder table, int[] codes, int[] lengths) {
        super(codes, lengths);
        this.table = table;
    }

    @Override
    public final void writeCode(BitWriter writer, int i) {
        int[] indexByValue = this.table.indexByValue.values;
        int v = i >= indexByValue.length ? null : indexByValue[i];
        // Example: a 2-bit code 01 stored as 0x40000000 is shifted right by 30, giving 1, and
        // written as the two bits 01.
        int code = this.codes[v];
        int length = this.lengths[v];
        // codes are stored left-aligned in 32 bits
        writer.writeBits(code >>> (32 - length), length);
    }
}

/*
 * Collects variable-length codes in insertion order, each stored as a left-aligned 32-bit pattern
 * plus its bit length, with maps from value to index and back; build hands the two arrays to a
 * LeafCodeTable.
 */
package app.session;

public final class BitstreamBuilder {
    public final IntIntMap indexByValue;
    public final IntIntMap valueByIndex;
    public final IntArrayList bits;
    public final IntArrayList lengths;

    public BitstreamBuilder() {
        this.indexByValue = new IntIntMap();
        this.valueByIndex = new IntIntMap();
        this.bits = new IntArrayList();
        this.lengths = new IntArrayList();
    }

    public final LeafCodeTable build() {
        return new LeafCodeTable(this, this.bits.toArray(), this.lengths.toArray());
    }

    // Adds a code given as a binary string, left-aligned in 32 bits
    public final BitstreamBuilder append(String code, int value) {
        int intCode = Integer.parseInt(code, 2);
        int length = code.length();
        // For "101" this stores 5 << 29, so the code fills the top three bits.
        this.bits.add(intCode << (32 - length));
        this.lengths.add(length);
        // bits.size - 1 is the index the code was just added at.
        this.indexByValue.put(value, this.bits.size - 1);
        this.valueByIndex.put(this.bits.size - 1, value);
        return this;
    }
}

/*
 * Packs two signed 28-bit IDs into one long, with the group in bits 28 to 55, the child in bits 0
 * to 27, and the top 8 bits zero.
 */
package app.recycler;

public class StableIds {

    //ID занимают 28 бит, так что могут колебаться от (-2^27) до (2^27 - 1)
    public static long packIds(long groupId, long childId) {
        if (groupId < -0x8000000L || groupId > 0x7ffffffL)
            throw new IllegalArgumentException("Group ID value is out of range. (groupId = " + groupId + ")");
        else if (childId < -0x8000000L || childId > 0x7ffffffL)
            throw new IllegalArgumentException("Child ID value is out of range. (childId = " + childId + ")");

        // For example, group 1 and child 2 give 0x10000002; a child of -1 keeps only its low 28
        // bits, giving 0xFFFFFFF.
        return
                ((groupId << 28) & 0x00FFFFFFF0000000L) |
                        (childId & 0x00000000FFFFFFFL);
    }

    public static long packGroupId(long groupId) {
        if (groupId < -0x8000000L || groupId > 0x7ffffffL)
            throw new IllegalArgumentException("Group ID value is out of range. (groupId = " + groupId + ")");

        // Fills the child bits with ones, so the result equals packIds(groupId, -1).
        return
                ((groupId << 28) & 0x00FFFFFFF0000000L) | 0xFFFFFFFL;
    }
}

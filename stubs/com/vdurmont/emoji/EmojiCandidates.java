/*
 * Bridge to emoji-java (com.vdurmont.emoji): the code reads the positions of the emojis in a text,
 * which emoji-java keeps in the protected EmojiParser.getUnicodeCandidates; this class, in the
 * library's package, hands them on.
 */
package com.vdurmont.emoji;

import java.util.List;

public final class EmojiCandidates {
    private EmojiCandidates() {
    }

    public static List<EmojiParser.UnicodeCandidate> find(String text) {
        return EmojiParser.getUnicodeCandidates(text);
    }
}

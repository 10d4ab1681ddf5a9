/*
 * Shortens a label to fit a pixel width by dropping trailing characters and appending "...". Each
 * candidate is measured with a Paint until one is narrower than the width. One variant never cuts
 * inside the ranges it is given, and the other builds its own TextPaint from a text size.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Paint;
import android.text.TextPaint;

import com.vdurmont.emoji.EmojiCandidates;
import com.vdurmont.emoji.EmojiParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TextFitter {

    public static String truncateWithEmoji(String text, int labelWidth, Paint paint) {
        float textWidth = paint.measureText(text);
        if (textWidth > labelWidth) {
            StringBuilder builder = new StringBuilder(text);
            builder.append("...");
            // Every index from the emoji start up to but excluding its end (skin tone included) is marked as
            // covered, and each emoji start is recorded.
            List<EmojiParser.UnicodeCandidate> emojisPositions = EmojiCandidates.find(text);
            Set<Integer> usedIndexes = new HashSet<>();
            Set<Integer> usedStartIndexes = new HashSet<>();
            for (EmojiParser.UnicodeCandidate emojiPos : emojisPositions) {
                for (int i = emojiPos.getEmojiStartIndex(); i < emojiPos.getFitzpatrickEndIndex(); i++) {
                    usedIndexes.add(i);
                }
                usedStartIndexes.add(emojiPos.getEmojiStartIndex());
            }
            // Each pass removes the last remaining text character before "...", so "Hello" gives
            // "Hell...", "Hel..." and so on down to "H...". If no candidate fits, the untouched
            // text is returned.
            for (int i = 1; i < text.length(); i++) {
                builder.deleteCharAt(text.length() - i);
                // Cutting at a range start measures as usual. Cutting inside a range skips
                // measurement, so a result never ends partway through one.
                if (!usedStartIndexes.isEmpty() && usedStartIndexes.contains(text.length() - i)) {
                    if (paint.measureText(String.valueOf(builder)) < labelWidth) {
                        return builder.toString();
                    }
                } else if (!usedIndexes.isEmpty()) {
                    if (usedIndexes.contains(text.length() - i) && i < text.length() + 1) {
                        continue;
                    }
                }
                if (paint.measureText(String.valueOf(builder)) < labelWidth) {
                    return builder.toString();
                }
            }
        }
        return text;
    }

    public static String truncateToWidth(String text, int labelWidth, float textSize) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(text);
        if (textWidth > labelWidth) {
            StringBuilder builder = new StringBuilder(text);
            builder.append("...");
            for (int i = 1; i < text.length(); i++) {
                builder.deleteCharAt(text.length() - i);
                if (paint.measureText(String.valueOf(builder)) < labelWidth) {
                    return builder.toString();
                }
            }
        }
        return text;
    }

}

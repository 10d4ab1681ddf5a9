/*
 * Reads an asset text file whose lines each hold two integers into an insertion-ordered map, and
 * can return that map's keys sorted from the largest value to the smallest. parseIntegers pulls
 * the numbers out of each line, and any line with a different count of numbers is skipped.
 */
package com.ixlevia.telmelix.utils.stats;

import android.content.Context;

import com.ixlevia.telmelix.core.AppCore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger2;

/**
 * Loads int/int pairs from a file in assets.
 */

public class IntPairLoader {

    public static class Placeholder {}

    public static List<Integer> parseIntegers(String s) {
        List<Integer> result = new ArrayList<>();
        // Splits on runs of non-digits, so "12, 34" gives [12, 34]. A leading separator yields an
        // empty token, which is skipped, and a minus sign is dropped, so "-5 7" gives [5, 7].
        for (String num : s.split("[^\\d]+")) {
            if (!num.isEmpty()) {
                // A digit run too large for an int throws NumberFormatException, which
                // loadIntPairs catches line by line.
                result.add(Integer.parseInt(num));
            }
        }
        return result;
    }

    private static int compareByValue(Map<Integer, Integer> map, Integer num1, Integer num2) {
        int value1 = map.get(num1);
        int value2 = map.get(num2);
        
        // Sort by descending order of values
        return value2 - value1;
    }

    // Function to sort keys based on descending order of values
    public static ArrayList<Integer> sortKeysByValue(Map<Integer, Integer> map) {
        Set<Integer> keys = map.keySet();
        ArrayList<Integer> keyList = new ArrayList<>(keys);

        // Collections.sort is stable, so keys with equal values keep the map's iteration order:
        // {1=5, 2=9, 3=5} gives [2, 1, 3].
        Collections.sort(keyList, (num1, num2) -> IntPairLoader.compareByValue(map, num1, num2));

        return keyList;
    }

    public static Map<Integer, Integer> loadIntPairs(String path) {
        Context appContext = AppCore.getAppContext();
        Map<Integer, Integer> pairs = new LinkedHashMap<>();
        try(InputStream inputStream = appContext.getAssets().open(path)) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = reader.readLine();
            while (line != null) {
                if (!line.isEmpty()) {
                    try {
                        List<Integer> integers = parseIntegers(line);
                        if (integers.size() == 2) {
                            int key = integers.get(0);
                            int value = integers.get(1);
                            // A repeated key overwrites its value but keeps its first position in
                            // the LinkedHashMap.
                            pairs.put(key, value);
                        }
                    } catch (NumberFormatException e) {
                        Logger2.w(e, "::::Couldn\'t parse to int: %s", line);
                    }
                }
                line = reader.readLine();
            }
        } catch (Exception e) {
            // A missing asset or a read error is only logged, and the pairs read so far, possibly
            // none, are returned.
            Logger2.w(e, "::::Error:");
        }
        return pairs;
    }
}

/*
 * Turns a numeric operation type into a localized title by mapping each known type to a string
 * resource id and reading that string from the given Resources. getOperationTitleFor adds one
 * override: it inspects the operation's cookie before falling back to the plain type lookup. Types
 * without a mapping still get a readable, untranslated label instead of causing a failure.
 */
package com.ixlevia.telmelix.utils;

import android.content.res.Resources;

import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PIPEffectCookies;

public final class OperationNameTranslator {

    /**
     * Several types share a title: 3 and 4, 16 and 18, 40 with 3 and 4, and 41 with 5. Values with
     * no case, such as 12, 19, 21 to 23, 109 and 130, fall to the default branch.
     */
    public static String getOperationTitle(Resources resources, int operationType) {
        return switch (operationType) {
            case 0 -> resources.getString(2132017884);
            case 1 -> resources.getString(2132017936);
            case 2 -> resources.getString(2132017526);
            case 3, 4 -> resources.getString(2132017419);
            case 5 -> resources.getString(2132018076);
            case 6 -> resources.getString(2132018722);
            case 7 -> resources.getString(2132018659);
            case 8 -> resources.getString(2132018686);
            case 9 -> resources.getString(2132017635);
            case 10 -> resources.getString(2132018974);
            case 11 -> resources.getString(2132017579);
            case 13 -> resources.getString(2132017734);
            case 14 -> resources.getString(2132018512);
            case 15 -> resources.getString(2132018122);
            case 16, 18 -> resources.getString(2132019067);
            case 17 -> resources.getString(2132019052);
            case 20 -> resources.getString(2132018785);
            case 24 -> resources.getString(2132017388);
            case 25 -> resources.getString(2132018946);
            case 26 -> resources.getString(2132017959);
            case 27 -> resources.getString(2132018817);
            case 28 -> resources.getString(2132018483);
            case 29 -> resources.getString(2132017402);
            case 30 -> resources.getString(2132018273);
            case 31 -> resources.getString(2132018148);
            case 32 -> resources.getString(2132017641);
            case 33 -> resources.getString(2132018219);
            case 34 -> resources.getString(2132019213);
            case 35 -> resources.getString(2132018879);
            case 36 -> resources.getString(2132018130);
            case 37 -> resources.getString(2132017877);
            case 38 -> resources.getString(2132019222);
            case 39 -> resources.getString(2132018207);
            case 40 -> resources.getString(2132017419);
            case 41 -> resources.getString(2132018076);
            case 100 -> resources.getString(2132017361);
            case 101 -> resources.getString(2132018826);
            case 102 -> resources.getString(2132018624);
            case 103 -> resources.getString(2132017408);
            case 104 -> resources.getString(2132017342);
            case 105 -> resources.getString(2132017563);
            case 106 -> resources.getString(2132018417);
            case 107 -> resources.getString(2132017648);
            case 108 -> resources.getString(2132018893);
            case 110 -> resources.getString(2132019112);
            case 111 -> resources.getString(2132017351);
            case 112 -> resources.getString(2132019219);
            case 113 -> resources.getString(2132019218);
            case 114 -> resources.getString(2132019217);
            case 115 -> resources.getString(2132018651);
            case 116 -> resources.getString(2132018202);
            case 117 -> resources.getString(2132018201);
            case 118 -> resources.getString(2132018474);
            case 119 -> resources.getString(2132018197);
            case 120 -> resources.getString(2132018206);
            case 121 -> resources.getString(2132018205);
            case 122 -> resources.getString(2132018522);
            case 123 -> resources.getString(2132018199);
            case 124 -> resources.getString(2132017464);
            case 125 -> resources.getString(2132017840);
            case 126 -> resources.getString(2132018606);
            case 127 -> resources.getString(2132018198);
            case 128 -> resources.getString(2132019159);
            case 129 -> resources.getString(2132017409);
            case 131 -> resources.getString(2132017362);
            case 132 -> resources.getString(2132018874);
            case 133 -> resources.getString(2132018075);
            // Integer.MAX_VALUE is a special type whose title is the literal English "Original",
            // not a string resource.
            case Integer.MAX_VALUE -> "Original";
            // The fallback embeds the number, so type 12 gives "type: 12" and an unmapped type
            // shows up instead of throwing.
            default -> "type: " + operationType;
        };
    }

    /**
     * Resolves the title for a whole Operation, so the cookie can refine the choice the type alone
     * would make.
     */
    public static String getOperationTitleFor(Resources resources, Operation operation) {
        int operationType = operation.type();
        // a PIP effect from pack 199 gets its own title
        if (operationType == 14) {
            // Type 14 operations must carry PIPEffectCookies: any other cookie class makes this
            // cast throw ClassCastException, and a null cookie fails when hPackId is read.
            PIPEffectCookies cookies = (PIPEffectCookies) operation.cookie();
            if (cookies.hPackId == 199) {
                // Reuses the title resource of type 1, so such a PIP effect gets the same name as
                // type 1 operations.
                return resources.getString(2132017936);
            }
        }
        // Every other operation, including type 14 from other packs, uses the plain type mapping.
        return getOperationTitle(resources, operationType);
    }
}

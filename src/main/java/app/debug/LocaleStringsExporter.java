/*
 * Builds a text dump of a set of string resources in each listed language and writes it to
 * external storage. The device's locales are filtered against a fixed language table. For each
 * match, the app's Resources configuration is switched to that locale to read the strings. The
 * original locale is restored before the file is written.
 */
package app.debug;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;

import com.ixlevia.telmelix.core.AppCore;

import logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleStringsExporter {
    public static void exportLocaleStrings(int[] strIds, String appInfo) {
        Resources appResources = AppCore.getAppContext().getResources();
        Configuration configuration = appResources.getConfiguration();
        Locale originalLocale = configuration.locale;
        // Maps a language code, in the form Locale.toString() gives, to one or more output tag
        // names; a language with several tags, such as "es" with three, gets its strings written
        // once per tag.
        Map<String, String[]> localesSubst = new HashMap<>();
        localesSubst.put("ar", new String[]{"ar"});
        localesSubst.put("cs", new String[]{"cs-CZ"});
        localesSubst.put("de", new String[]{"de-DE"});
        localesSubst.put("en", new String[]{"en-US"});
        localesSubst.put("es", new String[]{"es-419", "es-ES", "es-US"});
        localesSubst.put("fa", new String[]{"fa"});
        localesSubst.put("fr", new String[]{"fr-FR"});
        localesSubst.put("in", new String[]{"in"});
        localesSubst.put("it", new String[]{"it-IT"});
        localesSubst.put("ja", new String[]{"ja-JP"});
        localesSubst.put("ko", new String[]{"ko-KR"});
        localesSubst.put("lt", new String[]{"lt"});
        localesSubst.put("pl", new String[]{"pl-PL"});
        localesSubst.put("pt", new String[]{"pt-BR"});
        localesSubst.put("ru", new String[]{"ru-RU"});
        localesSubst.put("tr", new String[]{"tr-TR"});
        localesSubst.put("uk", new String[]{"uk"});


        // The keys are copied into an array and sorted because Arrays.binarySearch below needs
        // sorted input; only the sign of its result is used.
        String[] localesStr = new String[localesSubst.size()];
        int strIndex = 0;
        for (String l : localesSubst.keySet()) {
            localesStr[strIndex++] = l;
        }
        Arrays.sort(localesStr);

        String prevLang = null;
        StringBuffer sb = new StringBuffer();
        Locale[] availableLocales = Locale.getAvailableLocales();
        for (Locale locale : availableLocales) {
            String lang = locale.toString();
            Logger2.d("::::Lang: %s", lang);
            // Only locales whose toString() equals a key exactly are kept, so "de" matches while
            // "de_DE" is skipped.
            int pos = Arrays.binarySearch(localesStr, lang);
            if (pos < 0) {
                Logger2.d("::::skipped: %s", lang);
                continue;
            }
            // A locale is compared only with the one accepted just before it, so a repeat is
            // skipped only when it comes directly after.
            if (lang.equals(prevLang)) {
                Logger2.d("::::Skip duplicate: %s", locale);
                continue;
            }
            prevLang = lang;
            Logger2.d("::::Locale: %s", locale);
            for (String st : localesSubst.get(lang)) {
                sb.append(String.format(locale, "<%s>\n", st));
                // The configuration is switched before any getString call so the strings come back
                // in this locale.
                configuration.setLocale(locale);
                appResources.updateConfiguration(configuration, null);
                try {
                    for (int id : strIds) {
                        sb.append(String.format(locale, "- %s\n", appResources.getString(id)));
                    }
                } catch (Exception e) {
                    Logger2.logError(e, "::::Error:");
                }
                sb.append(String.format(locale, "</%s>\n", st));
            }
        }
        // Puts back the locale that was active on entry so the running app keeps its language
        // after the dump.
        configuration.setLocale(originalLocale);
        appResources.updateConfiguration(configuration, null);

        try {
            File sd = Environment.getExternalStorageDirectory();
            Logger2.d("::::path: %s", sd.getAbsolutePath());
            File file = new File(sd, "whats_new_in_" + appInfo + ".txt");
            try (FileOutputStream f = new FileOutputStream(file)) {
                // getBytes() with no argument encodes with the platform default charset; two
                // newlines follow the text.
                byte[] strBytes = sb.toString().getBytes();
                f.write(strBytes, 0, strBytes.length);
                f.write('\n');
                f.write('\n');
            }
        } catch (Exception e) {
            Logger2.logError(e, "::::Error:");
        }
        Logger2.d("::::*********** DONE ***************");
    }
}

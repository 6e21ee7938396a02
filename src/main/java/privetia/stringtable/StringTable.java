package privetia.stringtable;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Holds one loaded bundle at a time in static fields, so each load replaces the messages, locale
 * and text direction for every caller.
 */
public class StringTable {

    // Preferred locale, stored in lowercase.
    private static String locale;

    // Set from the first line of the loaded messages file: 1 if it starts with 'r' or 'R'.
    private static int rightToLeft = 0;

    // Contains all of the strings for this bundle.
    private static String[] messages;

    /**
     * Loads the messages file for the provided bundle and locale.
     *
     * @param   rc          The base Class in which to search for resources.
     * @param   l           Preferred locale for this messages file.
     * @param   length      Length of the messages array. Allocated up front.
     * @param   bundle      Name of the messages bundle (without locale
     *                      suffix, such as "es" or "en" or "pt-br").
     *
     * @return <tt>true</tt> if a messages file could be loaded;
     *         <tt>false</tt> otherwise.
     */
    public static boolean loadBundle(Class rc, String l, int length, String bundle) {

        // Allocate the correct-sized list of strings for this bundle.
        messages = new String[length];

        // A null locale keeps the one stored by an earlier call. The file names below are built
        // from the stored locale, not from l.
        if (null == l) {
            // If the locale is undefined, then use the current locale anyway.
            l = locale;
        } else {
            // Normalize to all lowercase.
            locale = l.toLowerCase();
        }

        // Lookup order is bundle-locale.txt, then bundle-language.txt, then bundle.txt. A file
        // that is missing or has too few lines moves on to the next.
        try {
            // First try the "foo-LOCALE.txt" file, i.e. region-specific.
            StringBuffer sb = new StringBuffer(bundle);
            sb.append('-');
            sb.append(locale);
            sb.append(".txt");
            readMessages(rc, sb.toString(), length);
            return true;
        } catch (IOException e) {

            try {
                // Attempt to use the non-regional locale, i.e. "foo-pt.txt"
                // instead of "foo-pt-br.txt".
                String language = getLanguage();
                // Only locales such as "pt-br" have a language part. For "pt" this is null and the
                // language file is skipped.
                if (null != language) {
                    StringBuffer sb = new StringBuffer(bundle);
                    sb.append('-');
                    sb.append(language);
                    sb.append(".txt");
                    readMessages(rc, sb.toString(), length);
                    return true;
                }
            } catch (IOException e2) {
                // Fall through to the default file.
            }

            // The locale is set to "en-us" before reading, so it keeps that value even when the
            // default file is also missing.
            try {
                // Use the default file ("foo.txt"), treated as en-us.
                locale = "en-us";
                readMessages(rc, bundle + ".txt", length);
                return true;
            } catch (IOException e2) {
                // No usable messages file found.
                return false;
            }
        }
    }

    private static void readMessages(Class rc, String file, int length) throws IOException {
        InputStreamReader reader = ResourceReader.openReader(rc, file);

        if (reader == null) {
            throw new IOException("Failed to read from file: " + file);
        }

        int i = 0;
        StringBuffer sb = new StringBuffer();

        try {
            int l = ResourceReader.readLine(reader, sb);
            rightToLeft = 0;
            if (l > 0) {
                // The first line is expected to be an RTL indicator.
                rightToLeft = ('r' == sb.charAt(0) || 'R' == sb.charAt(0)) ? 1 : 0;
            }

            // Lines beyond length are ignored. Reading stops early only at end of stream, since
            // blank lines come back as a single space.
            while (i < length && (l = ResourceReader.readEscapedLine(reader, sb)) > 0) {
                messages[i++] = sb.toString();
            }
        } finally {
            reader.close();
            // This runs in finally, so a read error that leaves messages unfilled is replaced by
            // this exception. For example, length 10 with 7 lines read gives "3 missing
            // messages!". Entries already filled stay until a later file overwrites them.
            if (i < length) {
                throw new IOException("File corrupted: " + String.valueOf(length - i) + " missing messages!");
            }
        }
    }

    /**
     * Retrieves a string from the current bundle.
     *
     * @param   key     Index of the message in the messages file.
     *
     * @return  The message stored at that index.
     */
    public static String getMessage(int key) {
        // key must lie in 0..length-1 of the last loadBundle call.
        return messages[key];
    }

    /**
     * Extracts the language code from the current locale, e.g. "en" or "es".
     *
     * @return The part of the locale before the first '-', or null if no
     *         locale is stored or it has no '-'.
     */
    public static String getLanguage() {
        // For example, "pt-br" gives "pt" and "en" gives null.
        int i = (null == locale) ? -1 : locale.indexOf('-');
        if (-1 != i) {
            return locale.substring(0, i);
        }
        return null;
    }

}

/*
 * Static helpers that classify links by scheme, ignoring case, and turn uris and text into forms
 * for display or dialing.
 */
package com.taltatec.txtlyrics;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class UriUtils {
    static final int MAX_DISPLAY_LENGTH = 40;

    /**
     * True for an andromo: link, which names a screen of this app.
     */
    public static boolean isAndromoUri(Uri uri) {
        // A uri with no scheme gives null, which compares false.
        return "andromo".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * The uri as a person reads it, with its escapes decoded.
     */
    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /**
     * A tel: uri of the number alone, without the spaces, dashes and brackets a page may write.
     */
    public static Uri normalizePhoneUri(Uri uri) {
        // Only separators are removed from the number, and the result's scheme is always tel,
        // whatever the input's scheme was.
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()), null);
    }

    /**
     * True for a URL that the WebView loads itself: http, https and file.
     */
    public static boolean isWebUrl(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }

    /**
     * The text cut to MAX_DISPLAY_LENGTH characters, ending in an ellipsis when cut.
     */
    public static String abbreviate(String text) {
        if (text.length() <= MAX_DISPLAY_LENGTH) {
            return text;
        }
        // A cut keeps 39 characters plus the ellipsis, so the result is exactly 40 long; a
        // 41-character text becomes 39 + 1.
        return text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }
}

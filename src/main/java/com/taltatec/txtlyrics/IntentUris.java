/*
 * Both methods lower-case only the uri's scheme through normalizeScheme and leave the rest as
 * given; rewrite ignores its code argument.
 */
package com.taltatec.txtlyrics;

import android.net.Uri;

public class IntentUris {
    /**
     * The uri to put in an intent: its scheme in lower case, as intent filters match it. The code
     * says which kind of link the caller is launching; the uri does not depend on it.
     */
    public static Uri rewrite(Uri uri, int code) {
        return uri.normalizeScheme();
    }

    /**
     * The uri to open outside the app, its scheme in lower case as for an intent.
     */
    public static Uri resolve(Uri uri) {
        return uri.normalizeScheme();
    }
}

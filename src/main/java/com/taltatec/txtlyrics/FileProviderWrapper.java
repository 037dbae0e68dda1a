/*
 * Extends the support library FileProvider without adding or overriding anything.
 */
package com.taltatec.txtlyrics;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {

}

/*
 * A single callback that reports a tapped photo by its adapter position.
 */
package com.taltatec.txtlyrics;

public interface PhotoClickListener {
    void onPhotoClick(int position);
}

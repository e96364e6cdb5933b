package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the umeng share SDK: only the members this app calls. A picture to share, given
 * by its URL, with an optional smaller picture as its thumbnail.
 */
public class UMImage {

    private final String url;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return thumb == null ? url : url + " (thumb " + thumb.url + ")";
    }
}

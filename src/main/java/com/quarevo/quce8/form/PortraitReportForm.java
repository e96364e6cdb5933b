/*
 * The caller sets both urls. Only imageUrl has a getter, so the generated image can be read back
 * while originUrl is write-only.
 */
package com.quarevo.quce8.form;

/**
 * Share request for a portrait style result: the generated image and the original photo.
 */
public class PortraitReportForm {

    private String imageUrl;

    private String originUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }
}

/*
 * Mutable holder for what is to be shared and where: text fields, url and bitmap for a web page,
 * or just the bitmap for an image, plus a flag for the target. Callers fill it through setters and
 * the sharing code reads it back through getters.
 */
package com.obrira.kuke.share;

import android.graphics.Bitmap;

/**
 * 分享内容: a web page (title, description, url, thumbnail) unless the type is Image.
 */
public class ShareContent {

    public enum ContentType {
        WebPage, Image
    }

    /**
     * Title of the shared web page.
     */
    private String title;
    /**
     * The name is spelled this way in the field, getter and setter alike, so callers must use that
     * spelling.
     */
    private String desription;
    /**
     * Link the shared web page opens.
     */
    private String url;
    /**
     * Thumbnail for a web page, or the picture itself when the type is Image.
     */
    private Bitmap bitmap;
    /**
     * Defaults to WebPage, so setType is needed only for image shares.
     */
    private ContentType type = ContentType.WebPage;
    /** ShareSelectDialog.FLAG_WEIXIN or FLAG_WEIXIN_MOMENT */
    private int flag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesription() {
        return desription;
    }

    public void setDesription(String desription) {
        this.desription = desription;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}

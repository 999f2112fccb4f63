/*
 * Immutable event carrying the uri of the deleted image.
 */
package com.obrira.kuke.events;

/**
 * 图库中删除了一张图片
 */
public class DeleteImageEvent {
    private final String uri;

    public DeleteImageEvent(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}

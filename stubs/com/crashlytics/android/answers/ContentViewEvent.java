// Stand-in for Answers (Fabric analytics), not the real SDK.
package com.crashlytics.android.answers;

/**
 * Content-view event with three text values, set fluently and shown by toString().
 */
public class ContentViewEvent {
    private String contentId;
    private String contentName;
    private String contentType;

    public ContentViewEvent putContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public String toString() {
        return "content view {id=" + contentId + ", name=" + contentName + ", type=" + contentType
                + "}";
    }
}

// Plain stand-in for the Umeng share SDK's UMWeb (com.umeng.socialize.media): a web link to share,
// with a title, a description and a thumbnail. Umeng share is not rebuilt.
package com.umeng.socialize.media;

public class UMWeb {
    private String title;
    private String description;

    public UMWeb(String url) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
    }
}

/*
 * Holds one FAQ entry's title, text and video string, exposed through getters, with value-based
 * equality so equal entries compare and hash alike.
 */
package com.symezo.android.api.models;

public class FaqModel extends BaseModel {
    private String title;
    private String text;
    private String video;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FaqModel)) return false;

        FaqModel faqModel = (FaqModel) o;

        if (title != null ? !title.equals(faqModel.title) : faqModel.title != null) return false;
        if (text != null ? !text.equals(faqModel.text) : faqModel.text != null) return false;
        return video != null ? video.equals(faqModel.video) : faqModel.video == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields equals checks, with null contributing 0, keeping hashCode
        // consistent with equals.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (video != null ? video.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Appends Object's default text through super.toString, since BaseModel defines none.
        return "FaqModel{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", video='" + video + '\'' +
                "} " + super.toString();
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getVideo() {
        return video;
    }
}

/*
 * Gson data holder for a user-facing message: the JSON keys "buttons", "display", "text" and
 * "title" map to fields with getters and setters, and each button is decoded as a
 * TimoneCheckAuthButton.
 */
package it.telnomex.rest.model.timone.checkauth;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimoneCheckAuthUserMessage {

    /**
     * Stays null when the JSON has no "buttons" key; getButtons hands back this same list, so
     * changes made through it affect this object.
     */
    @SerializedName("buttons")
    private List<TimoneCheckAuthButton> mButtons;
    @SerializedName("display")
    private String mDisplay;
    @SerializedName("text")
    private String mText;
    @SerializedName("title")
    private String mTitle;

    public List<TimoneCheckAuthButton> getButtons() {
        return mButtons;
    }

    public void setButtons(List<TimoneCheckAuthButton> buttons) {
        mButtons = buttons;
    }

    public String getDisplay() {
        return mDisplay;
    }

    public void setDisplay(String display) {
        mDisplay = display;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}

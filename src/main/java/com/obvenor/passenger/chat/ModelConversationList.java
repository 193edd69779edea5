package com.obvenor.passenger.chat;

/**
 * One conversation row: the participants' names, the last message time and the picture url
 * ("group_chat" when there are several participants).
 */
public class ModelConversationList {
    private String name;
    private String date;
    private String image_url;

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}

package com.obvenor.passenger.chat;

/**
 * One chat line: who sent it, the text (or the voice file path / url when type is "voice"),
 * the time and date parts of its timestamp, the sender's picture url and its direction flag.
 */
public class ChatMessage {
    private String sender;
    private String message;
    private String type;
    private String time;
    private boolean direction;
    private String imgUrl;
    private String date;

    public ChatMessage(String sender, String message, String type, String time, boolean direction,
                       String imgUrl, String date) {
        this.sender = sender;
        this.message = message;
        this.type = type;
        this.time = time;
        this.direction = direction;
        this.imgUrl = imgUrl;
        this.date = date;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    /**
     * The flag as passed by ChatActivity11: true for a message received from others, false for
     * one this user sent.
     */
    public boolean isDirection() {
        return direction;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDate() {
        return date;
    }
}

/*
 * Gson target for a reply whose boolean type and message report the outcome, and whose data holds
 * CardData entries.
 */
package com.obvenor.network.response;

import com.obvenor.cabstartuppassengerp.CardData;

import java.util.List;

public class CardList {

    private boolean type;
    private String message;
    private List<CardData> data;


    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply has no data key.
     */
    public List<CardData> getData() {
        return data;
    }
}

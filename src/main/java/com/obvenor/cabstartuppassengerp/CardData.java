package com.obvenor.cabstartuppassengerp;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target of one saved card in the getUserCards reply. The keys are the field names the
 * card requests send (cardID, txtb_card, default). The card number is kept as stored: the
 * encrypted text that Utils.decrypt256 turns back into the card JSON.
 */
public class CardData {
    @SerializedName("cardID")
    private String cardId;
    @SerializedName("txtb_card")
    private String cardNo;
    @SerializedName("userID")
    private String userId;
    /**
     * Kept as text, since the server may send 1/0 or true/false; isDefault reads either.
     */
    @SerializedName("default")
    private String isDefault;

    public String getCardId() {
        return cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDefault() {
        return isDefault != null && ("1".equals(isDefault.trim()) || "true".equalsIgnoreCase(isDefault.trim()));
    }
}

/*
 * Gson target for the boolean type and message reply, plus an optional curr_tax_fee object whose
 * three strings are read through flat getters.
 */
package com.obvenor.network.response;

import com.google.gson.annotations.SerializedName;

public class CommonResponse {

    private boolean type;
    private String message;

    @SerializedName("curr_tax_fee")
    private Fee mfee;

    public static class Fee {

        private String currency, fee, tax;
    }

    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Call the currency, fee and tax getters only when the reply held curr_tax_fee; otherwise mfee
     * is null and each read throws NullPointerException.
     */
    public String getCurrency() {
        return mfee.currency;
    }

    public String getFee() {
        return mfee.fee;
    }

    public String getTax() {
        return mfee.tax;
    }
}

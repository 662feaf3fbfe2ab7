package app.lorvetra.sanjaqhamkar.models;

import com.google.gson.JsonElement;

/**
 * Every API answer: status 1 means success, and response holds the requested data.
 */
public class ResponseModel {
    private int status;
    private JsonElement response;

    public int getStatus() {
        return status;
    }

    public JsonElement getResponse() {
        return response;
    }
}

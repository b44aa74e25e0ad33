// Plain stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message): a pushed
// message as the SDK hands it to the app's service, its payload the bytes the sender pushed.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}

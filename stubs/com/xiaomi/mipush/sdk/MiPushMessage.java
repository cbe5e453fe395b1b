// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushMessage (the SDK is not served by any
// registry). Member names are the ones the app's code calls.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

/**
 * A push message: its id and its content (the payload the app parses).
 */
public class MiPushMessage {
    private String messageId;
    private String content;

    /**
     * The message id.
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * The message content.
     */
    public String getContent() {
        return content;
    }

    /**
     * Reads a message from the extras of a MiPush intent (keys "messageId" and "content").
     */
    static MiPushMessage fromBundle(Bundle bundle) {
        MiPushMessage message = new MiPushMessage();
        message.messageId = bundle.getString("messageId");
        message.content = bundle.getString("content");
        return message;
    }
}

// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushCommandMessage. Member names are the
// ones the app's code calls.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a command such as "register": the command, its arguments (for "register", the
 * token), a result code (0 = success) and a reason.
 */
public class MiPushCommandMessage {
    private String command;
    private List<String> commandArguments;
    private long resultCode;
    private String reason;

    /**
     * The command.
     */
    public String getCommand() {
        return command;
    }

    /**
     * The command's arguments.
     */
    public List<String> getCommandArguments() {
        return commandArguments;
    }

    /**
     * The result code, 0 on success.
     */
    public long getResultCode() {
        return resultCode;
    }

    /**
     * Why the command failed.
     */
    public String getReason() {
        return reason;
    }

    /**
     * Reads a command result from the extras of a MiPush intent (keys "command",
     * "commandArguments", "resultCode" and "reason").
     */
    static MiPushCommandMessage fromBundle(Bundle bundle) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.command = bundle.getString("command");
        ArrayList<String> arguments = bundle.getStringArrayList("commandArguments");
        message.commandArguments = arguments != null ? arguments : new ArrayList<String>();
        message.resultCode = bundle.getLong("resultCode");
        message.reason = bundle.getString("reason");
        return message;
    }
}

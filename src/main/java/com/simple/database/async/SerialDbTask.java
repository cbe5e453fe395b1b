package com.simple.database.async;

/**
 * A task without result, meant for executeSerial so it runs after the writes queued before it.
 */
public abstract class SerialDbTask extends DbAsyncTask<Void> {
}

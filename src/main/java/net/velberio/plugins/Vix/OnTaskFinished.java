package net.velberio.plugins.Vix;

/**
 * Told by PlusHandler when a task sends its final message (onFinish) or a progress message
 * (onStillWorking, with the message as JSON text).
 */
public interface OnTaskFinished {
    void onFinish();

    void onStillWorking(String reason);
}

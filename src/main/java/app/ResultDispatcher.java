package app;

import o.ObserverBridge;

/**
 * Sends an OK result and keeps the callback open: ObserverBridge.sendResult under the name PluginBridge calls.
 */
public class ResultDispatcher extends ObserverBridge {
}

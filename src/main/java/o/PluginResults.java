package o;

/**
 * CallbackHelper's name for CallbackSender.
 */
public class PluginResults extends CallbackSender {
}

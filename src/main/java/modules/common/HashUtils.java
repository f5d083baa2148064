package modules.common;

/**
 * Another name of modules.security.HashUtils.
 */
public class HashUtils extends modules.security.HashUtils {
}

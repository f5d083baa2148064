package core.logging;

/**
 * Another name of VmtLog.
 */
public class SdkLog extends VmtLog {
}

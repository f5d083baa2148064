package net.velberio.plusnetworking;

/**
 * The environment whose API a PlusNetworking instance calls
 */
public enum Ambiente {
    Test,
    Stage,
    Prod
}

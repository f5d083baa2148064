/*
 * Packet kinds, each paired with its wire string; a reverse map, filled once at class load, turns
 * a wire string back into a constant.
 */
package net.velberio.plugins.samsunggear.model;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum PacketType {
    RICHIESTA("Richiesta"),
    RISPOSTA("Risposta");

    private static final Map<String, PacketType> ENUM_MAP;

    static {
        Map<String, PacketType> map = new ConcurrentHashMap<String, PacketType>();
        for (PacketType instance : PacketType.values()) {
            map.put(instance.getValue(), instance);
        }
        ENUM_MAP = Collections.unmodifiableMap(map);
    }

    private String value;

    PacketType(String value) { this.value = value; }

    /**
     * Returns null for an unknown string; a null name throws NullPointerException, because
     * ConcurrentHashMap rejects null keys.
     */
    public static PacketType get (String name) { return ENUM_MAP.get(name); }

    public String getValue() { return this.value; }
}

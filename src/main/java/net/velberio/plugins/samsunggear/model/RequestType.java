/*
 * Request kinds, each paired with its wire string; the static block indexes every constant by that
 * string, so get("ProlungamentoSosta") returns PROLUNGA_SOSTA.
 */
package net.velberio.plugins.samsunggear.model;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum RequestType {
    SOSTE_ATTIVE("ElencoSosteAttive"),
    PROLUNGA_SOSTA("ProlungamentoSosta"),
    TERMINA_SOSTA("TermineSosta"),
    AGGIUNGI_SOSTA("AggiungiSosta");

    private static final Map<String, RequestType> ENUM_MAP;

    static {
        Map<String, RequestType> map = new ConcurrentHashMap<String, RequestType>();
        for (RequestType instance : RequestType.values()) {
            map.put(instance.getValue(), instance);
        }
        // Wrapped read-only so the lookup cannot change after class loading; if two constants
        // shared a wire value, only the last one put would be found.
        ENUM_MAP = Collections.unmodifiableMap(map);
    }

    private String value;

    RequestType(String value) { this.value = value; }

    public static RequestType get (String name) { return ENUM_MAP.get(name); }

    public String getValue() { return this.value; }
}

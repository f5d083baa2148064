/*
 * Keeps a HashMap from each key to its node in the LinkedEntryMap, so findNode is a hash lookup,
 * and putIfAbsent and remove update both this index and the linked nodes.
 */
package o;

import java.util.HashMap;
import java.util.Map;

public class CacheMap<K, V> extends LinkedEntryMap<K, V> {

    private HashMap<K, Node<K, V>> map;

    public CacheMap() {
        map = new HashMap<>();
    }

    @Override
    protected Node<K, V> findNode(K k) {
        return map.get(k);
    }

    @Override
    public V putIfAbsent(K k, V v) {
        Node<K, V> entry = findNode(k);
        if (entry != null) {
            return entry.value;
        }
        // addNode's returned node is indexed here so that later findNode calls see it.
        map.put(k, addNode(k, v));
        return null;
    }

    @Override
    public V remove(K k) {
        V result = super.remove(k);
        map.remove(k);
        return result;
    }

    public boolean containsKey(K k) {
        return map.containsKey(k);
    }

    public Map.Entry<K, V> getEntry(K k) {
        if (containsKey(k)) {
            return map.get(k).previous;
        }
        return null;
    }
}

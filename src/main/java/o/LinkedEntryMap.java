package o;

import java.util.Map;

/**
 * A map kept as a doubly linked list of nodes in insertion order. findNode walks the list;
 * subclasses may index the nodes.
 */
public class LinkedEntryMap<K, V> {

    Node<K, V> start;
    Node<K, V> end;

    protected Node<K, V> findNode(K k) {
        Node<K, V> currentNode = start;
        while (currentNode != null) {
            if (currentNode.key.equals(k)) {
                break;
            }
            currentNode = currentNode.next;
        }
        return currentNode;
    }

    /**
     * Returns the value already mapped to k, or maps v and returns null.
     */
    public V putIfAbsent(K k, V v) {
        Node<K, V> entry = findNode(k);
        if (entry != null) {
            return entry.value;
        }
        addNode(k, v);
        return null;
    }

    /**
     * Appends a node for k at the end of the list, without looking for an existing one.
     */
    protected Node<K, V> addNode(K k, V v) {
        Node<K, V> newNode = new Node<>(k, v);
        if (end == null) {
            start = newNode;
            end = start;
            return newNode;
        }
        end.next = newNode;
        newNode.previous = end;
        end = newNode;
        return newNode;
    }

    /**
     * Unlinks k's node and returns its value, or null when k is absent.
     */
    public V remove(K k) {
        Node<K, V> toRemove = findNode(k);
        if (toRemove == null) {
            return null;
        }
        if (toRemove.previous != null) {
            toRemove.previous.next = toRemove.next;
        } else {
            start = toRemove.next;
        }
        if (toRemove.next != null) {
            toRemove.next.previous = toRemove.previous;
        } else {
            end = toRemove.previous;
        }
        toRemove.next = null;
        toRemove.previous = null;
        return toRemove.value;
    }

    static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        Node<K, V> next;
        Node<K, V> previous;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}

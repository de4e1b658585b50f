package com.drarotro.easycapture.core.accounting.template.export;

/**
 * A key and its value; stored as {key, value} through OBPairValuePropertyCodecProvider.
 */
public class OBPairValue<K, V> {

    /**
     * The codec provider stores the pair under the names key and value.
     */
    private K key;
    private V value;

    /**
     * Used by the codec; key and value stay null until set.
     */
    public OBPairValue() {
    }

    public OBPairValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}

/*
 * Thin wrapper over a public ConcurrentHashMap exposing put and toString; the map rejects null
 * keys and values with NullPointerException.
 */
package com.taltavik.platform;

import java.util.concurrent.ConcurrentHashMap;

public class DictionaryKeyValueConcurrent<K, V > {
     public ConcurrentHashMap<K,V> map=new ConcurrentHashMap<>();
	
	public DictionaryKeyValueConcurrent() {
	}

	public void put(K key, V value) {
		map.put( key,value );
	}

	@Override
	public String toString() {
		return map.toString();
	}
	
	
}

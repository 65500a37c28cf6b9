// Stands in for one instance of the HashIndex web service, at http://127.0.0.1:9877/hashindex/<name>.
package org.renritia.hadas.stubs.structures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;

import org.renritia.hadas.hashindex.stubs.HashIndex;

/**
 * Keeps, per key, the inserted {id, value} pairs in insertion order. beforeFirst takes a snapshot of
 * the key's values that next then walks; next without a cursor returns null.
 */
@WebService(endpointInterface = "org.renritia.hadas.hashindex.stubs.HashIndex",
		targetNamespace = "http://hashindex.hadas.renritia.org/", serviceName = "HashIndexService",
		portName = "HashIndexPort")
public class HashIndexImpl implements HashIndex {

	private final String id;
	private final Map<String, List<String[]>> entries = new HashMap<>();
	private final Map<String, Iterator<String>> cursors = new HashMap<>();

	public HashIndexImpl(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public synchronized void insert(String key, String value, String id) {
		entries.computeIfAbsent(key, k -> new ArrayList<>()).add(new String[] { id, value });
	}

	/** Removes the first pair under key with this id. */
	public synchronized void removeById(String key, String id) {
		List<String[]> list = entries.getOrDefault(key, new ArrayList<>());
		for (Iterator<String[]> it = list.iterator(); it.hasNext();) {
			if (it.next()[0].equals(id)) {
				it.remove();
				break;
			}
		}
	}

	public synchronized void beforeFirst(String key) {
		List<String> values = new ArrayList<>();
		for (String[] e : entries.getOrDefault(key, new ArrayList<>()))
			values.add(e[1]);
		cursors.put(key, values.iterator());
	}

	public synchronized String next(String key) {
		Iterator<String> cursor = cursors.get(key);
		return cursor != null && cursor.hasNext() ? cursor.next() : null;
	}
}

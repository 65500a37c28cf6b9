// Stands in for one instance of the BTreeIndex web service, at
// http://127.0.0.1:9880/btreeindex/<name>.
package org.renritia.hadas.stubs.structures;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.jws.WebService;

import org.renritia.hadas.btreeindex.stubs.BTreeIndex;

/**
 * A TreeMap from key to the entries inserted under it. The callers' key is the field value truncated
 * to an int, so the largest field value is in the last key's entries and the smallest in the first
 * key's; findMax and findMin look only there.
 */
@WebService(endpointInterface = "org.renritia.hadas.btreeindex.stubs.BTreeIndex",
		targetNamespace = "http://btreeindex.hadas.renritia.org/", serviceName = "BTreeIndexService",
		portName = "BTreeIndexPort")
public class BTreeIndexImpl implements BTreeIndex {

	private static class Entry {
		String value;
		String id;
		double fieldValue;
	}

	private final String id;
	private final TreeMap<Integer, List<Entry>> tree = new TreeMap<>();

	public BTreeIndexImpl(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public synchronized void insert(int key, String value, String id, double fieldValue) {
		Entry e = new Entry();
		e.value = value;
		e.id = id;
		e.fieldValue = fieldValue;
		tree.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
	}

	/** Removes the first entry under key with this id. */
	public synchronized void remove(int key, String id) {
		List<Entry> entries = tree.get(key);
		if (entries == null)
			return;
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).id.equals(id)) {
				entries.remove(i);
				break;
			}
		}
		if (entries.isEmpty())
			tree.remove(key);
	}

	public synchronized String findMax() {
		if (tree.isEmpty())
			return null;
		Entry max = null;
		for (Entry e : tree.lastEntry().getValue())
			if (max == null || e.fieldValue > max.fieldValue)
				max = e;
		return max.value;
	}

	public synchronized String findMin() {
		if (tree.isEmpty())
			return null;
		Entry min = null;
		for (Entry e : tree.firstEntry().getValue())
			if (min == null || e.fieldValue < min.fieldValue)
				min = e;
		return min.value;
	}
}

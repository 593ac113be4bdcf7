package android.arch.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the lifecycle library's obfuscated insertion-ordered map, with the members that
 * android.arch.lifecycle.d reads.
 */
public class a<K, V> {
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>();

    /** The number of entries. */
    public int a() {
        return map.size();
    }

    public boolean a(Object key) {
        return map.containsKey(key);
    }

    /** Entries from the newest to the eldest. */
    public Iterator<Map.Entry<K, V>> b() {
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        Collections.reverse(entries);
        return entries.iterator();
    }

    /** Entries from the eldest to the newest. */
    public Iterator<Map.Entry<K, V>> c() {
        return new ArrayList<>(map.entrySet()).iterator();
    }

    /** The eldest entry, or null. */
    public Map.Entry<K, V> d() {
        Iterator<Map.Entry<K, V>> entries = c();
        return entries.hasNext() ? entries.next() : null;
    }

    /** The newest entry, or null. */
    public Map.Entry<K, V> e() {
        Iterator<Map.Entry<K, V>> entries = b();
        return entries.hasNext() ? entries.next() : null;
    }
}

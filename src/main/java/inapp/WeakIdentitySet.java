package inapp;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A set that holds its elements weakly, so a fragment it holds can still be collected.
 */
public class WeakIdentitySet extends AbstractSet {
    private final Map<Object, Boolean> map = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    public boolean add(Object o) {
        return map.put(o, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    @Override
    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    @Override
    public Iterator iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}

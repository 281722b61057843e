package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Hashtable that remembers keys put while tracking is on and not read since.
 */
public final class TrackingTable extends Hashtable{
public boolean tracking;

private Hashtable accessed = new Hashtable();
private static final Boolean TRUE_VALUE = new Boolean(true);

public final Object put(Object key, Object val){
// A put while tracking is off neither marks nor unmarks the key.
if(tracking) accessed.put(key, TRUE_VALUE);
return super.put(key, val);
}

public final Object get(Object key){
accessed.remove(key); // a key that was read is no longer reported as unused
return super.get(key);
}

/** Returns keys which were put while tracking and not read since then. */
public final Vector unusedKeys(){
Vector v = new Vector();
for(Enumeration e = keys(); e.hasMoreElements(); ){
Object key = e.nextElement();
if(accessed.get(key) != null) v.addElement(key);
}
return v;
}

/**
 * Also forgets which keys were marked as unread.
 */
public final void clear(){
super.clear();
accessed.clear();
}
}

/*
 * Presents a CompactHashMap as a Set whose behaviour depends on kind: kind 0 works on Map.Entry
 * objects like an entry set, and any other kind works on keys like a key set. Lookup, iteration
 * and removal first ask b() for a delegate Map and, when one is returned, forward to its
 * entrySet() or keySet(). Without a delegate they work on the map's own arrays, and iteration goes
 * through CompactHashIterator. clear and size go straight to the map for both kinds.
 */
package app.compat;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class CompactHashMapView extends AbstractSet {
   /**
    * 0 selects entry-set behaviour; every other value selects key-set behaviour.
    */
   public final int kind;
   public final CompactHashMap map;

   public CompactHashMapView(CompactHashMap hashMap, int kind) {
      super();
      this.kind = kind;
      this.map = hashMap;
   }

   @Override
   public final void clear() {
      switch(this.kind) {
      case 0:
         this.map.clear();
         break;
      default:
         this.map.clear();
      }

   }

   @Override
   public final boolean contains(Object obj) {
      switch(this.kind) {
      case 0: {
         CompactHashMap hashMap = this.map;
         Map delegate = hashMap.b();
         if (delegate != null) {
            Set entries = delegate.entrySet();
            return entries.contains(obj);
         } else {
            // An object that is not a Map.Entry, or whose key makes i() return -1, is not
            // contained; otherwise the stored value at that index and the entry's value decide
            // through e3.g4_2.a.
            boolean result = false;
            if (obj instanceof Map.Entry) {
               Map.Entry entry = (Map.Entry)obj;
               int index = hashMap.i(entry.getKey());
               if (index != -1) {
                  Object[] data = hashMap.d;
                  data.getClass();
                  Object value1 = data[index];
                  Object value2 = entry.getValue();
                  if (e3.g4_2.a(value1, value2)) {
                     result = true;
                  }
               }
            }

            return result;
         }
      }
      default:
         return this.map.containsKey(obj);
      }
   }

   @Override
   public final Iterator iterator() {
      Iterator iterator;
      switch(this.kind) {
      case 0: {
         CompactHashMap hashMap = this.map;
         Map delegate = hashMap.b();
         if (delegate != null) {
            iterator = delegate.entrySet().iterator();
         } else {
            // Entry iteration uses iterator kind 1, so each element is a CompactHashEntry bound to
            // this map and an index.
            iterator = new CompactHashIterator(hashMap, 1);
         }

         return iterator;
      }
      default: {
         CompactHashMap hashMap = this.map;
         Map delegate = hashMap.b();
         if (delegate != null) {
            iterator = delegate.keySet().iterator();
         } else {
            // Key iteration uses iterator kind 0, which reads elements from array c.
            iterator = new CompactHashIterator(hashMap, 0);
         }

         return iterator;
      }
      }
   }

   @Override
   public final boolean remove(Object obj) {
      switch(this.kind) {
      case 0: {
         CompactHashMap hashMap = this.map;
         Map delegate = hashMap.b();
         if (delegate != null) {
            Set entries = delegate.entrySet();
            return entries.remove(obj);
         } else {
            boolean result = false;
            if (obj instanceof Map.Entry) {
               Map.Entry entry = (Map.Entry)obj;
               // When e() is true the call ends with false before any array is read.
               if (hashMap.e()) {
                  return false;
               }

               int mask = hashMap.g();
               Object key = entry.getKey();
               Object value = entry.getValue();
               Object table = hashMap.a;
               table.getClass();
               int[] entries = hashMap.b;
               entries.getClass();
               Object[] keys = hashMap.c;
               keys.getClass();
               Object[] values = hashMap.d;
               values.getClass();
               int index = e3.c4_2.a(key, value, mask, table, entries, keys, values);
               // Only a result other than -1 leads to c(index, mask) and the updates of f and e,
               // which run together in this order.
               if (index != -1) {
                  hashMap.c(index, mask);
                  --hashMap.f;
                  hashMap.e += 32;
                  result = true;
               }
            }

            return result;
         }
      }
      default: {
         CompactHashMap hashMap = this.map;
         Map delegate = hashMap.b();
         if (delegate != null) {
            Set keys = delegate.keySet();
            return keys.remove(obj);
         } else {
            // Any result other than the sentinel CompactHashMap.j, compared by identity, counts as
            // a removal, a null result included.
            Object result = hashMap.k(obj);
            if (result != CompactHashMap.j) {
               return true;
            }
            return false;
         }
      }
      }
   }

   @Override
   public final int size() {
      switch(this.kind) {
      case 0:
         return this.map.size();
      default:
         return this.map.size();
      }
   }
}

/*
 * Yields one element per index for a CompactHashMap iteration; kind 0 reads array c, kind 1 builds
 * a CompactHashEntry, and any other kind reads array d.
 */
package app.compat;

public final class CompactHashIterator extends CompactHashIteratorBase {
   public final int kind;
   public final CompactHashMap map;

   public CompactHashIterator(CompactHashMap hashMap, int kind) {
      super(hashMap);
      this.kind = kind;
      this.map = hashMap;
   }

   @Override
   public final Object elementAt(int index) {
      switch(this.kind) {
      case 0: {
         Object[] data = this.map.c;
         // getClass() throws NullPointerException on a null array before the index is read.
         data.getClass();
         return data[index];
      }
      case 1:
         return new CompactHashEntry(this.map, index);
      default: {
         Object[] data = this.map.d;
         data.getClass();
         return data[index];
      }
      }
   }
}

/*
 * Abstracts how protobuf-lite map fields, passed around as plain Objects, are merged, sized for
 * serialisation, frozen and copied.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.MapFieldLite;

public interface MapFieldOps {
   MapFieldLite mergeMaps(Object destination, Object source);

   int computeEntrySize(int fieldNumber, Object mapField, Object defaultEntry);

   boolean isMutable(Object map);

   Object getDefaultEntry(Object mapDefaultEntry);

   void makeImmutable(Object map);

   MapFieldLite emptyMap();

   MapFieldLite toImmutable(Object map);

   MapFieldLite mutableCopy(Object map);
}

/*
 * Presents an object's fields as a mutable Map keyed by field name. Each read and write goes
 * through FieldInfo against the live target, so no values are copied in. The constructor builds
 * FieldMapInfo from the target's class. It supplies the ordered name list and the name lookups
 * that the entry set, iterator and entries all share. A field holding null counts as absent: size,
 * isEmpty, iteration and containsKey skip it, and clear and Iterator.remove store null into fields
 * instead of deleting anything.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

// Map view over the fields of an object; writes go straight to the fields
public final class ReflectiveFieldMap extends AbstractMap {

    public final Object target;
    /**
     * Gives the iteration order through names and resolves a key through getField. get treats a
     * null result from getField as a missing key.
     */
    public final FieldMapInfo fieldInfo;
    
    /**
     * Holds a snapshot of one field's value. setValue writes through to the target and refreshes
     * the snapshot, but a later direct change to the field is not seen by getValue.
     */
    public final class FieldEntry implements Map.Entry<String, Object> {
        public final FieldInfo field;
        
        public Object value;
        
        public FieldEntry(FieldInfo paramFieldInfo, Object paramObject) {
            field = paramFieldInfo;

            // Rejects a null value with NullPointerException, which keeps value non-null for
            // equals and hashCode.
            paramObject.getClass();
            value = paramObject;
        }
        
        @Override
        public String getKey() {
            String str = field.name;
            boolean bool = fieldInfo.ignoreCase;
            String localObject = str;
            if (!bool) {
                return localObject;
            }

            // With ignoreCase the key is reported in lower case using Locale.US, so a field
            // userName yields the key username whatever the device locale is.
            localObject = str.toLowerCase(Locale.US);
            return localObject;
        }
        
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Map.Entry)) {
                return false;
            }
            Map.Entry localEntry = (Map.Entry) other;
            String key = getKey();
            if (!key.equals(localEntry.getKey())) {
                return false;
            }

            return value.equals(localEntry.getValue());
        }
        
        @Override
        public Object getValue() {
            return value;
        }
        
        @Override
        public int hashCode() {
            String key = getKey();
            int i = key.hashCode();
            int j = value.hashCode();
            // Key hash XOR value hash is the formula Map.Entry specifies, so these entries hash
            // like other maps' entries with the same key and value.
            return i ^ j;
        }
        
        @Override
        public Object setValue(Object value) {
            Object result = this.value;

            // The same null rejection as the constructor runs before anything is written, so a
            // failed call leaves both the snapshot and the field unchanged.
            value.getClass();
            this.value = value;
            FieldInfo localFieldInfo = field;
            FieldInfo.setFieldValue(localFieldInfo.field, target, value);
            return result;
        }
    }

    /**
     * Walks fieldInfo.names in order and yields entries only for fields whose value is non-null
     * when hasNext runs. lastField and removed let remove() act once per next().
     */
    public final class FieldIterator implements Iterator {
        public FieldInfo lastField;
        public FieldInfo nextField;
        public Object nextValue;
        /**
         * Starts at -1 so that the first pre-increment in hasNext reads name 0.
         */
        public int index = -1;
        public boolean fetched;
        public boolean removed;

        public FieldIterator() {
        }
        
        @Override
        public boolean hasNext() {
            // fetched makes repeated hasNext calls look ahead only once, and next clears it.
            // Example: with names [a, b, c] and b null, the first hasNext stops at a (index 0);
            // after next, hasNext reads b, skips it and stops at c (index 2).
            if (!fetched) {
                fetched = true;
                nextValue = null;
                // skip fields whose value is null
                while ((nextValue == null) && (++index < fieldInfo.names.size())) {
                    FieldMapInfo localFieldMapInfo = fieldInfo;
                    int i = index;
                    Object localObject1 = localFieldMapInfo.names.get(i);
                    nextField = localFieldMapInfo.getField((String) localObject1);
                    Object localObject2 = nextField.getValue(target);
                    nextValue = localObject2;
                }
            }

            // Once the names run out, fetched stays true and nextValue stays null, so every later
            // call keeps returning false.
            if (nextValue != null) return true;
            return false;
        }
        
        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            FieldInfo localFieldInfo1 = nextField;
            lastField = localFieldInfo1;
            Object localObject = nextValue;
            // Clearing fetched forces the next hasNext to advance, and resetting removed allows
            // one remove for the entry just returned.
            fetched = false;
            removed = false;
            nextField = null;
            nextValue = null;
            return new FieldEntry(localFieldInfo1, localObject);
        }
        
        @Override
        public void remove() {
            FieldInfo fieldInfo1 = lastField;
            int i = 0;
            Object localObject1 = null;

            // remove is valid only after a next and at most once per returned entry; otherwise it
            // throws IllegalStateException.
            if (fieldInfo1 != null && !removed) {
                i = 1;
            }

            if (i == 0) {
                throw new IllegalStateException();
            }

            removed = true;
            FieldInfo localFieldInfo2 = lastField;
            // Stores null in the field rather than deleting anything, which is what makes the
            // field count as absent. index is not affected, so iteration carries on normally.
            FieldInfo.setFieldValue(localFieldInfo2.field, target, localObject1);
        }
    }

    public final class FieldEntrySet extends AbstractSet<Map.Entry<String, Object>> {
        public FieldEntrySet() {
        }
        
        @Override
        public void clear() {
            // Nulls every field of the target, including ones that are already null.
            for (String str : fieldInfo.names) {
                FieldInfo field = fieldInfo.getField(str);
                Object localObject1 = null;
                FieldInfo.setFieldValue(field.field, target, localObject1);
            }
        }
        
        @Override
        public boolean isEmpty() {
            // Returns false at the first non-null field, so it reads fields only up to that point.
            for (String str : fieldInfo.names) {
                FieldInfo field = fieldInfo.getField(str);
                Object localObject1 = field.getValue(target);
                if (localObject1 != null) return false;
            }

            return true;
        }
        
        @Override
        public Iterator<Map.Entry<String, Object>> iterator() {
            return new FieldIterator();
        }
        
        @Override
        public int size() {
            // Counted afresh on each call by reading every field, so the result follows the
            // target's current state.
            int i = 0;
            for (String str : fieldInfo.names) {
                FieldInfo field = fieldInfo.getField(str);
                Object localObject1 = field.getValue(target);
                if (localObject1 != null) {
                    i += 1;
                }
            }

            return i;
        }
    }

    @Override
    public boolean containsKey(Object paramObject) {
        // A field that exists but holds null reports false, matching how the entry set skips null
        // fields.
        Object localObject = get(paramObject);
        if (localObject == null) return false;
        return true;
    }
    
    public ReflectiveFieldMap(Object target, boolean ignoreCase) {
        this.target = target;
        fieldInfo = FieldMapInfo.of(target.getClass(), ignoreCase);
        boolean bool = fieldInfo.type.isEnum();
        // Enum types are refused through AppContext.checkArgument after the field info has been
        // built.
        AppContext.checkArgument(!bool);
    }
    
    @Override
    public Set entrySet() {
        return new FieldEntrySet();
    }
    
    @Override
    public Object get(Object paramObject) {
        // Only String keys can name a field; any other key, and an unknown name, give null.
        boolean bool = paramObject instanceof String;
        if (!bool) {
            return null;
        }

        FieldMapInfo fieldInfo1 = fieldInfo;
        String localObject = (String) paramObject;
        FieldInfo field = fieldInfo1.getField(localObject);
        if (field == null) {
            return null;
        }
        return field.getValue(target);
    }
    
    @Override
    public Object put(Object paramString, Object paramObject) {
        // A non-String key fails this cast with ClassCastException.
        String localObject = (String) paramString;
        FieldMapInfo localFieldInfo = fieldInfo;
        FieldInfo local = localFieldInfo.getField(localObject);
        String str = "no field of key " + localObject;
        // An unknown key leaves local null, and that null goes to checkNotNull with a message
        // naming the key, so put can change existing fields but never add new ones.
        AppContext.checkNotNull(local, str);
        Object localObject3 = local.getValue(target);
        Object localObject4 = target;
        // A null value is refused with NullPointerException, so put cannot blank a field;
        // Iterator.remove and clear are the ways to do that.
        paramObject.getClass();
        FieldInfo.setFieldValue(local.field, localObject4, paramObject);
        // Returns the value read before the write, which is null if the field held null.
        return localObject3;
    }
}

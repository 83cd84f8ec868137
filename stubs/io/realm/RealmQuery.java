// Stand-in for io.realm (the served library needs an Android-only native library): equality
// conditions on declared fields, all of which must match.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, value);
    }

    public E findFirst() {
        List<E> matches = evaluate();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        RealmQuery<E> copy = new RealmQuery<E>(clazz);
        copy.fieldNames.addAll(fieldNames);
        copy.values.addAll(values);
        return new RealmResults<E>(copy);
    }

    public long count() {
        return evaluate().size();
    }

    Class<E> getModelClass() {
        return clazz;
    }

    /** The stored objects matching all conditions right now, in insertion order. */
    List<E> evaluate() {
        List<E> matches = new ArrayList<E>();
        for (RealmObject row : Realm.rows(clazz)) {
            if (matches(row)) {
                matches.add(clazz.cast(row));
            }
        }
        return matches;
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    private boolean matches(RealmObject row) {
        for (int i = 0; i < fieldNames.size(); i++) {
            Object actual = fieldValue(row, fieldNames.get(i));
            Object expected = values.get(i);
            // Compares boxed values with equals, so an Integer condition never matches a long
            // field because Long.equals(Integer) is false, whereas the real query accepts it.
            if (actual == null ? expected != null : !actual.equals(expected)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the name as a plain declared field, so a dotted link path, which the real library
     * follows, throws IllegalArgumentException here.
     */
    private static Object fieldValue(Object row, String fieldName) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + row.getClass().getName());
    }
}

/*
 * Stand-in for Realm's query: filters the stored objects of one class by field values.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // Only Objects.equals is applied later, so a field of another type matches nothing,
        // whereas Realm throws IllegalArgumentException for a type mismatch.
        conditions.add(new Object[]{Realm.field(clazz, fieldName), value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        conditions.add(new Object[]{Realm.field(clazz, fieldName), value});
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        // The copies are taken now and do not follow later changes, unlike Realm's live,
        // auto-updating results.
        for (E object : matching())
            found.add(Realm.copy(object));
        return new RealmResults<>(realm, found);
    }

    public E findFirst() {
        List<E> found = matching();
        return found.isEmpty() ? null : Realm.copy(found.get(0));
    }

    public Number max(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Number max = null;
        for (E object : matching()) {
            Number value = (Number) Realm.value(field, object);
            if (max == null || value.doubleValue() > max.doubleValue())
                max = value;
        }
        return max;
    }

    /** The stored objects that match, not copied: only what leaves this class is copied. */
    private List<E> matching() {
        List<E> found = new ArrayList<>();
        for (E object : realm.objects(clazz)) {
            if (matches(object))
                found.add(object);
        }
        return found;
    }

    private boolean matches(E object) {
        for (Object[] condition : conditions) {
            if (!Objects.equals(Realm.value((Field) condition[0], object), condition[1]))
                return false;
        }
        return true;
    }
}

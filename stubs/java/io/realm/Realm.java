/*
 * Stand-in for Realm's Java database, whose AAR needs native libraries and Realm's bytecode
 * transformer. Objects are kept by class and primary key as serialized copies, so a stored object
 * changes only through these calls; writes happen inside a transaction, and what is committed is
 * written to the configuration's file in the app's files folder. A file that no longer reads is
 * dropped when deleteRealmIfMigrationNeeded was set.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Realm {
    private static File folder;
    private static RealmConfiguration defaultConfiguration;
    /** What the file holds, read once after init or a new configuration: class name → key → object. */
    private static HashMap<String, LinkedHashMap<Object, RealmObject>> committed;

    private HashMap<String, LinkedHashMap<Object, RealmObject>> transaction;

    public static synchronized void init(Context context) {
        folder = context.getFilesDir();
        committed = null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        committed = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (folder == null)
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        if (defaultConfiguration == null)
            defaultConfiguration = new RealmConfiguration.Builder().build();
        if (committed == null)
            committed = read();
        // Each call makes a new instance with its own transaction, whereas Realm hands back a
        // cached, reference-counted instance for each thread.
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (transaction != null)
            throw new IllegalStateException("A transaction is already open");
        synchronized (Realm.class) {
            // No write lock is taken, so several instances may hold transactions at once; Realm
            // makes a second beginTransaction wait until the first write ends.
            transaction = copy(committed);
        }
    }

    public void commitTransaction() {
        checkTransaction();
        synchronized (Realm.class) {
            // The whole store is replaced by this transaction's snapshot, so of two overlapping
            // transactions the later commit overwrites the earlier one's changes.
            committed = transaction;
            write();
        }
        transaction = null;
    }

    public void cancelTransaction() {
        checkTransaction();
        transaction = null;
    }

    /** An open transaction is cancelled. */
    public void close() {
        transaction = null;
    }

    public void insertOrUpdate(RealmObject object) {
        checkTransaction();
        table(transaction, object.getClass().getName()).put(key(object), copy(object));
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        insertOrUpdate(object);
        // The object returned is a detached copy that later changes to the store do not reach,
        // unlike the managed object Realm returns.
        return copy(object);
    }

    /** What a query returns is already a copy, detached from the stored objects. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects)
            copies.add(object);
        return copies;
    }

    void delete(RealmObject object) {
        checkTransaction();
        table(transaction, object.getClass().getName()).remove(key(object));
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> objects(Class<E> clazz) {
        synchronized (Realm.class) {
            HashMap<String, LinkedHashMap<Object, RealmObject>> data = transaction != null ? transaction : committed;
            return new ArrayList<>((java.util.Collection<E>) table(data, clazz.getName()).values());
        }
    }

    private void checkTransaction() {
        if (transaction == null)
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
    }

    private static LinkedHashMap<Object, RealmObject> table(HashMap<String, LinkedHashMap<Object, RealmObject>> data, String name) {
        LinkedHashMap<Object, RealmObject> table = data.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            data.put(name, table);
        }
        return table;
    }

    private static Object key(RealmObject object) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class))
                    return value(f, object);
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no primary key");
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getName());
    }

    static Object value(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File file() {
        return new File(folder, defaultConfiguration.name);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, LinkedHashMap<Object, RealmObject>> read() {
        File file = file();
        if (!file.exists())
            return new HashMap<>();
        try (InputStream in = new FileInputStream(file)) {
            Object[] content = (Object[]) deserialize(in);
            if ((Long) content[0] != defaultConfiguration.schemaVersion)
                throw new IOException("schema version " + content[0] + ", expected " + defaultConfiguration.schemaVersion);
            return (HashMap<String, LinkedHashMap<Object, RealmObject>>) content[1];
        } catch (Exception e) {
            // Any failure to read counts as a needed migration, not only another schema version: a
            // changed model class that no longer deserializes also ends here, whereas Realm
            // compares the model schema itself.
            if (!defaultConfiguration.deleteRealmIfMigrationNeeded)
                throw new IllegalStateException("Migration is required: " + e.getMessage(), e);
            file.delete();
            return new HashMap<>();
        }
    }

    private static void write() {
        File file = file();
        File temporary = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temporary)) {
            out.write(serialize(new Object[]{defaultConfiguration.schemaVersion, committed}));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        if (!temporary.renameTo(file))
            throw new IllegalStateException("Cannot write " + file);
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T object) {
        try {
            return (T) deserialize(new ByteArrayInputStream(serialize((Serializable) object)));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    private static Object deserialize(InputStream in) throws IOException, ClassNotFoundException {
        try (ObjectInputStream objects = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                return Class.forName(desc.getName(), false, Realm.class.getClassLoader());
            }
        }) {
            return objects.readObject();
        }
    }
}

// Stand-in for io.realm (the served library needs an Android-only native library): a small
// in-memory object store, saved with Java serialization to a file in the app's files dir on commit.
package io.realm;

import android.content.Context;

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
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Object LOCK = new Object();
    private static Map<Class<?>, List<RealmObject>> store = new LinkedHashMap<Class<?>, List<RealmObject>>();
    private static File storeFile;
    private static Context applicationContext;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    Realm() {
    }

    public static void init(Context context) {
        applicationContext = context;
        initStore(new File(context.getFilesDir(), "default.realm"));
    }

    /** Replaces the in-memory store with what the given file holds (empty if there is no file). */
    static void initStore(File file) {
        synchronized (LOCK) {
            storeFile = file;
            store = load(file);
        }
    }

    /**
     * The configuration is ignored here, while the real method sets what getDefaultInstance opens.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<E>(clazz);
    }

    /**
     * Takes no write lock and records no open transaction, so nested or missing begin calls are
     * not rejected as the real library does.
     */
    public void beginTransaction() {
        checkOpen();
    }

    /** Ends this instance; the store and other instances stay open. */
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    public void commitTransaction() {
        synchronized (LOCK) {
            if (storeFile != null) {
                save(storeFile, store);
            }
        }
    }

    /**
     * An exception from the transaction propagates without a cancel, so rows already added stay in
     * memory; the real method cancels the transaction before rethrowing.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /**
     * Works outside a transaction and adds the row to the store at once, unlike the real method,
     * which throws when no transaction is open.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        add(object);
        return object;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        E copy = (E) deserialize(serialize(object));
        add(copy);
        return copy;
    }

    private static void add(RealmObject object) {
        synchronized (LOCK) {
            List<RealmObject> rows = store.get(object.getClass());
            if (rows == null) {
                rows = new ArrayList<RealmObject>();
                store.put(object.getClass(), rows);
            }
            rows.add(object);
        }
    }

    /** A copy of the stored rows of a class, in insertion order. */
    static List<RealmObject> rows(Class<?> clazz) {
        synchronized (LOCK) {
            List<RealmObject> rows = store.get(clazz);
            return rows == null ? new ArrayList<RealmObject>() : new ArrayList<RealmObject>(rows);
        }
    }

    static void remove(Class<?> clazz, Collection<? extends RealmObject> objects) {
        synchronized (LOCK) {
            List<RealmObject> rows = store.get(clazz);
            if (rows == null) {
                return;
            }
            for (RealmObject object : objects) {
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) == object) {
                        rows.remove(i);
                        break;
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Class<?>, List<RealmObject>> load(File file) {
        if (!file.exists()) {
            return new LinkedHashMap<Class<?>, List<RealmObject>>();
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                return (Map<Class<?>, List<RealmObject>>) readObject(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void save(File file, Map<Class<?>, List<RealmObject>> data) {
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(serialize(data));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object deserialize(byte[] data) {
        try {
            return readObject(new ByteArrayInputStream(data));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads one object, resolving classes through this class's loader (the test sandbox's). */
    private static Object readObject(InputStream in) throws IOException {
        ObjectInputStream objects = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, Realm.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        };
        try {
            return objects.readObject();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}

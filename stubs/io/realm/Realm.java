// Stand-in for Realm Java's Realm: an in-memory object store, one per configuration, kept for the
// life of the process. Rows are the model objects themselves (what findAll returns is the stored
// instance, so a setter inside a transaction changes the stored data). JSON import maps keys to
// fields by name and upserts on the @PrimaryKey field. One thread at a time holds the write
// transaction; cancelling it puts back every row and field value it started with.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();
    // The columns of each model class and its @PrimaryKey field, read by reflection once.
    private static final Map<Class<?>, List<Field>> columns = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> primaryKeys = new ConcurrentHashMap<>();
    // As in Realm, one thread gets the same open instance back until it is closed as often as it
    // was opened.
    private static final ThreadLocal<Map<String, Realm>> threadInstances = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    final Store store;
    private final String name;
    private int openCount;
    // While a JSON import runs, the rows of each table it has looked in, by primary key (nothing
    // else changes the rows meanwhile).
    private Map<Class<?>, Map<Object, Object>> rowsByKey;

    static class Store {
        /**
         * Rows are plain objects, so a setter changes them even outside a transaction; Realm
         * throws there.
         */
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
        Map<Class<?>, List<Object>> savedTables;
        Map<Object, Object> savedValues;
    }

    private Realm(String name, Store store) {
        this.name = name;
        this.store = store;
    }

    public static void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        String name = defaultConfiguration.name;
        Realm realm = threadInstances.get().get(name);
        if (realm == null) {
            Store store;
            synchronized (stores) {
                store = stores.get(name);
                if (store == null) {
                    store = new Store();
                    stores.put(name, store);
                }
            }
            realm = new Realm(name, store);
            threadInstances.get().put(name, realm);
        }
        realm.openCount++;
        return realm;
    }

    /**
     * The last close of the thread's instance ends it; an open transaction is then rolled back.
     * Closing an instance that is already closed does nothing.
     */
    public void close() {
        if (openCount > 0 && --openCount == 0) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            threadInstances.get().remove(name);
        }
    }

    public boolean isClosed() {
        return openCount == 0;
    }

    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    /**
     * Waits while another thread writes, then records every row and field value so that
     * cancelTransaction can put them back. All tables are recorded, as a setter on a stored
     * object changes its row without the Realm seeing it.
     */
    public void beginTransaction() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        synchronized (store) {
            store.savedTables = new HashMap<>();
            store.savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> table : store.tables.entrySet()) {
                store.savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (Object row : table.getValue()) {
                    store.savedValues.put(row, copy(row, false));
                }
            }
        }
    }

    public void commitTransaction() {
        endTransaction(false);
    }

    public void cancelTransaction() {
        endTransaction(true);
    }

    private void endTransaction(boolean restore) {
        if (!isInTransaction()) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        synchronized (store) {
            if (restore) {
                store.tables.clear();
                store.tables.putAll(store.savedTables);
                for (Map.Entry<Object, Object> saved : store.savedValues.entrySet()) {
                    copyFields(saved.getValue(), saved.getKey(), false);
                }
            }
            store.savedTables = null;
            store.savedValues = null;
        }
        store.writeLock.unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        // The rows passed are a copy taken now; Realm results follow later writes.
        return new RealmQuery<>(this, clazz, rows(clazz));
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkWrite();
        synchronized (store) {
            store.tables.remove(clazz);
        }
    }

    public void deleteAll() {
        checkWrite();
        synchronized (store) {
            store.tables.clear();
        }
    }

    /** Returns detached copies, which keep their values after the rows change or the Realm closes. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Any object is copied, even one never stored; Realm throws for an unmanaged object.
        return copy(object, true);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object, true));
        }
        return copies;
    }

    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        checkWrite();
        rowsByKey = new HashMap<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                upsert(clazz, json.getJSONObject(i));
            }
        } catch (JSONException e) {
            // A plain RuntimeException; Realm throws RealmException here, so a catch for that type
            // misses this.
            throw new RuntimeException("Could not map JSON", e);
        } finally {
            rowsByKey = null;
        }
    }

    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        checkWrite();
        rowsByKey = new HashMap<>();
        try {
            return upsert(clazz, json);
        } catch (JSONException e) {
            throw new RuntimeException("Could not map JSON", e);
        } finally {
            rowsByKey = null;
        }
    }

    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        try {
            return createOrUpdateObjectFromJson(clazz, new JSONObject(json));
        } catch (JSONException e) {
            throw new RuntimeException("Could not create JSON object from string", e);
        }
    }

    // Finds the row whose primary key equals the JSON's, or adds a new one made by the model's
    // constructor; then sets each field that the JSON names, leaving the others as they are.
    private <E> E upsert(Class<E> clazz, JSONObject json) throws JSONException {
        E row = null;
        // Without a @PrimaryKey every object becomes a new row; Realm refuses createOrUpdate on
        // such a class.
        Field key = primaryKey(clazz);
        Map<Object, Object> index = null;
        Object id = null;
        if (key != null) {
            if (!json.has(key.getName())) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field '" + key.getName() + "'.");
            }
            id = value(key, json);
            index = index(clazz, key);
            row = clazz.cast(index.get(id));
        }
        if (row == null) {
            try {
                row = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            synchronized (store) {
                List<Object> table = store.tables.get(clazz);
                if (table == null) {
                    table = new ArrayList<>();
                    store.tables.put(clazz, table);
                }
                table.add(row);
            }
            if (index != null) {
                index.put(id, row);
            }
        }
        for (Field field : fields(clazz)) {
            if (json.has(field.getName())) {
                try {
                    field.set(row, value(field, json));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return row;
    }

    // The import's index of a table, made on first use; the first row with a key wins, as a scan
    // of the table would find it.
    private Map<Object, Object> index(Class<?> clazz, Field key) {
        Map<Object, Object> index = rowsByKey.get(clazz);
        if (index == null) {
            index = new HashMap<>();
            for (Object row : rows(clazz)) {
                index.putIfAbsent(get(key, row), row);
            }
            rowsByKey.put(clazz, index);
        }
        return index;
    }

    // A String field takes any JSON value as its text, as getString gives it; a Date field takes
    // milliseconds or an ISO-8601 text; a link or list of links is imported as rows in its turn.
    private Object value(Field field, JSONObject json) throws JSONException {
        String key = field.getName();
        Class<?> type = field.getType();
        if (json.isNull(key)) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + key + "' to null.");
            }
            return null;
        } else if (type == String.class) {
            return json.getString(key);
        } else if (type == int.class || type == Integer.class) {
            return json.getInt(key);
        } else if (type == long.class || type == Long.class) {
            return json.getLong(key);
        } else if (type == double.class || type == Double.class) {
            return json.getDouble(key);
        } else if (type == float.class || type == Float.class) {
            return (float) json.getDouble(key);
        } else if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(key);
        } else if (type == Date.class) {
            Object value = json.get(key);
            return value instanceof Number ? new Date(((Number) value).longValue()) : parseDate(json.getString(key));
        } else if (type == RealmList.class) {
            Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            JSONArray array = json.getJSONArray(key);
            RealmList<Object> list = new RealmList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(upsert(itemType, array.getJSONObject(i)));
            }
            return list;
        } else if (RealmObject.class.isAssignableFrom(type)) {
            return upsert(type, json.getJSONObject(key));
        }
        throw new IllegalArgumentException("Field '" + key + "' has an unsupported type " + type.getName());
    }

    /**
     * Realm also reads the /Date(ms)/ form, which throws here.
     */
    private static Date parseDate(String text) {
        if (text.matches("-?\\d+")) {
            return new Date(Long.parseLong(text));
        }
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (RuntimeException e) {
            return Date.from(LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC));
        }
    }

    List<Object> rows(Class<?> clazz) {
        synchronized (store) {
            List<Object> table = store.tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }
    }

    void remove(Iterable<?> objects) {
        checkWrite();
        synchronized (store) {
            for (Object object : objects) {
                List<Object> table = store.tables.get(object.getClass());
                for (int i = 0; table != null && i < table.size(); i++) {
                    if (table.get(i) == object) {
                        table.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Only closing is checked; Realm also throws when an instance is used on another thread.
     */
    private void checkOpen() {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkWrite() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // The instance fields of a model, which are its columns.
    static List<Field> fields(Class<?> clazz) {
        return columns.computeIfAbsent(clazz, model -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = model; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Fields marked @Ignore are still columns here, unlike in Realm.
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    private static Field primaryKey(Class<?> clazz) {
        return primaryKeys.computeIfAbsent(clazz, model -> {
            Field key = null;
            for (Field field : fields(model)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                }
            }
            return Optional.ofNullable(key);
        }).orElse(null);
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E copy(E object, boolean deep) {
        try {
            @SuppressWarnings("unchecked")
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            copyFields(object, copy, deep);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // A deep copy also copies linked rows and lists, so the copy shares nothing with the Realm.
    private static void copyFields(Object from, Object to, boolean deep) {
        for (Field field : fields(from.getClass())) {
            Object value = get(field, from);
            if (deep && value instanceof RealmObject) {
                value = copy(value, true);
            } else if (deep && value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmObject ? copy(item, true) : item);
                }
                value = list;
            }
            try {
                field.set(to, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

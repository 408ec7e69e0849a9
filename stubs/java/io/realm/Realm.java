// Stand-in for Realm Java (io.realm.Realm): not the real library, whose native library can't run on this JVM.
// It keeps the objects in memory, loads its first content from the configured asset file (plain JSON:
// {"Word":[{field: value, ...}, ...]}) and keeps the changes while the app runs.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Realm implements Closeable {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static JSONObject content;
    private static final Map<Class<?>, List<Object>> tables = new HashMap<>();
    static int commits;
    private boolean inTransaction;

    /**
     * Only the context is kept here; unlike the library, no default configuration is set, so
     * setDefaultConfiguration must come before getDefaultInstance.
     */
    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        content = null;
        tables.clear();
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        if (content == null) {
            content = new JSONObject();
            String asset = defaultConfiguration.assetFilePath;
            if (asset != null) {
                try (InputStream in = applicationContext.getAssets().open(asset)) {
                    content = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                } catch (Exception e) {
                    throw new io.realm.exceptions.RealmException("Could not load " + asset + ": " + e);
                }
            }
        }
        return new Realm();
    }

    static synchronized List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new CopyOnWriteArrayList<>();
            JSONArray rows = content.optJSONArray(clazz.getSimpleName());
            try {
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Object object = clazz.getDeclaredConstructor().newInstance();
                    for (Field field : fields(clazz)) {
                        if (row.has(field.getName())) {
                            Object value = row.get(field.getName());
                            Class<?> type = field.getType();
                            field.set(object, type == int.class ? row.getInt(field.getName())
                                    : type == long.class ? row.getLong(field.getName())
                                    : type == boolean.class ? row.getBoolean(field.getName())
                                    : type == String.class ? row.getString(field.getName()) : value);
                        }
                    }
                    table.add(object);
                }
            } catch (Exception e) {
                throw new io.realm.exceptions.RealmException("Bad content for " + clazz.getSimpleName() + ": " + e);
            }
            tables.put(clazz, table);
        }
        return table;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new java.util.ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Object get(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((List) table(clazz));
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
        commits++;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * No open transaction is required here, while the library throws on a write outside one.
     */
    public void insertOrUpdate(RealmModel object) {
        List<Object> table = table(object.getClass());
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = get(object, field.getName());
                for (Object row : table) {
                    if (key.equals(get(row, field.getName()))) {
                        // The stored object is the row: its readers see the new values
                        try {
                            for (Field f : fields(object.getClass())) {
                                f.set(row, f.get(object));
                            }
                        } catch (IllegalAccessException e) {
                            throw new io.realm.exceptions.RealmException(e.toString());
                        }
                        return;
                    }
                }
            }
        }
        // The caller's own object becomes the stored row here, so later changes to it alter the
        // data, unlike the library, which copies it.
        table.add(object);
    }

    /**
     * Does nothing, so a closed instance keeps working here, whereas the library throws on use
     * after close.
     */
    @Override
    public void close() {
    }
}

// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, which no
// registry here serves). One in-memory tree of values for the process; events are posted to the
// main thread, never delivered inside the call that caused them. Own code, written from the
// app's calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> mRegistrations = new ArrayList<>();
    /** Null, a String, Boolean, Long or Double leaf, or a TreeMap that is never empty. */
    private Object mRoot;
    private long mLastPushStamp;

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    /** A new process starts with an empty database and no listeners; tests start one per test. */
    public static synchronized void reset() {
        sInstance = null;
    }

    /**
     * Does nothing here; Firebase enables disk caching and throws if the instance has already been
     * used.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Keys of fixed width that sort in the order they were made. */
    synchronized String nextPushKey() {
        // A key is a dash and 16 hex digits of the clock in milliseconds times 1000, raised by one
        // when that is not above the last key, so two calls in millisecond t give t*1000 and
        // t*1000+1; Firebase push IDs are instead 20 characters of time and random bits.
        mLastPushStamp = Math.max(System.currentTimeMillis() * 1000, mLastPushStamp + 1);
        return String.format(Locale.ROOT, "-%016x", mLastPushStamp);
    }

    void addListener(List<String> path, Object listener, boolean single) {
        Registration registration = new Registration(path, listener, single);
        mRegistrations.add(registration);
        Object value = get(mRoot, path);
        if (listener instanceof ChildEventListener) {
            TreeMap<String, Object> children = children(value);
            for (String key : children.keySet()) {
                postChildEvent(registration, Kind.ADDED, key, children);
            }
        } else {
            postValueEvent(registration, new DataSnapshot(last(path), value));
        }
    }

    void removeListener(Object listener) {
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (registration.listener == listener) {
                registration.active = false;
                mRegistrations.remove(registration);
            }
        }
    }

    void write(DatabaseReference reference, List<String> path, Object value,
               DatabaseReference.CompletionListener completionListener) {
        Object oldRoot = mRoot;
        mRoot = put(oldRoot, path, 0, toValue(value));
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            Object before = get(oldRoot, registration.path);
            Object after = get(mRoot, registration.path);
            if (registration.single || Objects.equals(before, after)) {
                continue;
            }
            if (registration.listener instanceof ChildEventListener) {
                TreeMap<String, Object> oldChildren = children(before);
                TreeMap<String, Object> newChildren = children(after);
                for (String key : oldChildren.keySet()) {
                    if (!newChildren.containsKey(key)) {
                        postChildEvent(registration, Kind.REMOVED, key, oldChildren);
                    }
                }
                for (Map.Entry<String, Object> child : newChildren.entrySet()) {
                    Object old = oldChildren.get(child.getKey());
                    if (old == null) {
                        postChildEvent(registration, Kind.ADDED, child.getKey(), newChildren);
                    } else if (!old.equals(child.getValue())) {
                        postChildEvent(registration, Kind.CHANGED, child.getKey(), newChildren);
                    }
                }
            } else {
                postValueEvent(registration, new DataSnapshot(last(registration.path), after));
            }
        }
        if (completionListener != null) {
            mHandler.post(() -> completionListener.onComplete(null, reference));
        }
    }

    private enum Kind {ADDED, CHANGED, REMOVED}

    private void postChildEvent(Registration registration, Kind kind, String key,
                                TreeMap<String, Object> children) {
        ChildEventListener listener = (ChildEventListener) registration.listener;
        DataSnapshot snapshot = new DataSnapshot(key, children.get(key));
        String previousKey = children.lowerKey(key);
        mHandler.post(() -> {
            if (!registration.active) {
                return;
            }
            if (kind == Kind.ADDED) {
                listener.onChildAdded(snapshot, previousKey);
            } else if (kind == Kind.CHANGED) {
                listener.onChildChanged(snapshot, previousKey);
            } else {
                listener.onChildRemoved(snapshot);
            }
        });
    }

    private void postValueEvent(Registration registration, DataSnapshot snapshot) {
        mHandler.post(() -> {
            if (!registration.active) {
                return;
            }
            if (registration.single) {
                removeListener(registration.listener);
            }
            ((ValueEventListener) registration.listener).onDataChange(snapshot);
        });
    }

    private static String last(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> children(Object value) {
        return value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<>();
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = children(node).get(key);
        }
        return node;
    }

    /** Copies the maps along the path, so a tree once read never changes. */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(children(node));
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Stores numbers as Long or Double and a model object as a map of its fields. */
    static Object toValue(Object object) {
        if (object == null || object instanceof String || object instanceof Boolean) {
            return object;
        }
        if (object instanceof Float || object instanceof Double) {
            return ((Number) object).doubleValue();
        }
        if (object instanceof Number) {
            return ((Number) object).longValue();
        }
        // A List or array goes down the field-reading branch like a model; it is not stored as
        // children keyed 0, 1, 2 as Firebase stores it.
        TreeMap<String, Object> map = new TreeMap<>();
        if (object instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                Object value = toValue(entry.getValue());
                if (value != null) {
                    map.put(String.valueOf(entry.getKey()), value);
                }
            }
        } else {
            // Private and inherited fields are read; Firebase serializes only public fields and
            // getters and honors @Exclude, which is not looked at here.
            try {
                for (Field field : fields(object.getClass())) {
                    Object value = toValue(field.get(object));
                    if (value != null) {
                        map.put(field.getName(), value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Builds a model back through its no-argument constructor, field by field name. */
    static <T> T fromValue(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Map) || type.isInstance(value)) {
            return type.cast(coerce(value, type));
        }
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            Map<?, ?> map = (Map<?, ?>) value;
            for (Field field : fields(type)) {
                if (map.containsKey(field.getName())) {
                    field.set(object, coerce(map.get(field.getName()), field.getType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't build " + type.getName(), e);
        }
    }

    private static Object coerce(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == long.class || type == Long.class) return number.longValue();
            // A number outside the int range wraps, so 4294967297L becomes 1; Firebase throws for
            // such a value.
            if (type == int.class || type == Integer.class) return number.intValue();
        }
        return value;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static final class Registration {
        final List<String> path;
        final Object listener;
        final boolean single;
        boolean active = true;

        Registration(List<String> path, Object listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }
}

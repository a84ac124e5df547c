package top.canyie.pine;

import _sg.hook.Hook;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Pine hooking engine (no served package has the Pine.b and Pine.HookRecord.f
 * the code needs). It keeps one hook record per hooked method with its _sg.hook.Hook callbacks; a
 * call made through invoke runs the callbacks around the original method, as the engine does for
 * every call of a hooked method.
 */
public final class Pine {
    private static final Map<Method, HookRecord> records = new HashMap<>();

    private Pine() {
    }

    /** The frame of one call of a hooked method; a callback may read or replace its result. */
    public static final class b {
        public final Method method;
        public final Object thisObject;
        public final Object[] args;
        private Object result;
        private boolean returnEarly;

        b(Method method, Object thisObject, Object[] args) {
            this.method = method;
            this.thisObject = thisObject;
            this.args = args;
        }

        public Object getResult() {
            return result;
        }

        /** Set in beforeHook, the original method is skipped and this is the result. */
        public void setResult(Object result) {
            this.result = result;
            this.returnEarly = true;
        }
    }

    /** A hooked method and the callbacks registered on it. */
    public static final class HookRecord {
        public final Method target;
        public final Set<Hook> f = new LinkedHashSet<>();

        HookRecord(Method target) {
            this.target = target;
        }
    }

    /**
     * Only records the callback. A direct call of the method still runs no hooks, unlike Pine,
     * which patches the method so every call goes through them; here only invoke runs them.
     */
    public static Hook.Unhooker hook(Method method, Hook callback) {
        HookRecord record;
        synchronized (records) {
            record = records.get(method);
            if (record == null) {
                record = new HookRecord(method);
                records.put(method, record);
            }
        }
        synchronized (record) {
            record.f.add(callback);
        }
        return callback.new Unhooker(record);
    }

    /** Calls method as its hooks see it: beforeHook, the original (unless skipped), afterHook. */
    public static Object invoke(Method method, Object thisObject, Object... args) throws Throwable {
        HookRecord record;
        synchronized (records) {
            record = records.get(method);
        }
        Hook[] hooks = new Hook[0];
        if (record != null) {
            synchronized (record) {
                hooks = record.f.toArray(hooks);
            }
        }
        b frame = new b(method, thisObject, args);
        for (Hook hook : hooks) {
            try {
                hook.beforeHook(frame);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                System.err.println("Pine: beforeHook of " + method + " failed: " + e);
            }
        }
        if (!frame.returnEarly) {
            try {
                frame.result = method.invoke(thisObject, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        for (Hook hook : hooks) {
            hook.afterHook(frame);
        }
        return frame.result;
    }
}

/*
 * Records a ProximiioServiceAPI call as a method name, arguments and parameter types so it can be
 * run later: execute finds that method on ProximiioServiceAPI by reflection and invokes it on the
 * instance it is given.
 */
package io.prinedex.proximiiolibrary;

import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A {@link ProximiioServiceAPI} call made before the service was bound, replayed once it is.
 */
class ProximiioAPITask {
    private static final String TAG = "ProximiioAPITask";

    private String method;
    @Nullable
    private Object[] args;
    @Nullable
    private Class<?>[] types;

    ProximiioAPITask(String method, @Nullable Object[] args, @Nullable Class<?>[] types) {
        this.method = method;
        this.args = args;
        this.types = types;
    }

    void execute(ProximiioServiceAPI api) {
        try {
            // getDeclaredMethod needs the exact declared parameter types, such as int.class rather
            // than Integer.class; null types or args mean a call with no parameters.
            Method m = ProximiioServiceAPI.class.getDeclaredMethod(method, types != null ? types : new Class<?>[0]);
            m.setAccessible(true);
            m.invoke(api, args != null ? args : new Object[0]);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            Log.e(TAG, "Unable to call " + method + "!");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // A failure inside the called method is rethrown unchecked with its own cause, while a
            // missing or inaccessible method is only logged.
            throw new RuntimeException(e.getCause());
        }
    }
}

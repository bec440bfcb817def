/*
 * Looks up, once at class load, a hidden system hardware service and its
 * setFlashlightEnabled(boolean) method by reflection; invoke then calls any method and turns a
 * thrown exception into null.
 */
package app.camera;

import java.lang.reflect.Method;

/** The old hardware service's flashlight switch, found by reflection where the system has it. */
public final class ReflectionCompat {
    public static Object flashService;
    public static Method setFlashMethod;

    static {
        try {
            Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "hardware");
            Class<?> stub = Class.forName("android.os.IHardwareService$Stub");
            flashService = stub.getMethod("asInterface", Class.forName("android.os.IBinder")).invoke(null, binder);
            setFlashMethod = flashService.getClass().getMethod("setFlashlightEnabled", boolean.class);
        } catch (Throwable e) {
            // Any failed step, such as a system without these hidden classes, leaves flashService
            // null, so callers must check it before using setFlashMethod.
            flashService = null;
        }
    }

    /**
     * Returns the call's result, or null if it throws; a void method also gives null on success.
     */
    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}

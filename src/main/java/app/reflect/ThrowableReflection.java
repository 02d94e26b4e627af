package app.reflect;

import T6.j;

import java.lang.reflect.Method;

/**
 * Holds Throwable.addSuppressed looked up by reflection, or null when no public single-argument
 * overload taking Throwable exists.
 */
public abstract class ThrowableReflection {
    public static final Method addSuppressedMethod;

    static {
        Object parameterType;

        Method[] methods = Throwable.class.getMethods();
        j.b(methods);
        int length = methods.length;
        int index = 0;
        Method method;
        while (true) {
            if (index < length) {
                method = methods[index];
                // Only an overload whose one parameter is exactly Throwable is accepted; other
                // arities leave parameterType null and are skipped.
                if (j.a(method.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    j.d(parameterTypes, "getParameterTypes(...)");
                    parameterType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                    if (j.a(parameterType, Throwable.class)) {
                        break;
                    }
                }
                index++;
            } else {
                // Reaching the end without a match leaves the field null, so callers must check it
                // before invoking.
                method = null;
                break;
            }
        }
        addSuppressedMethod = method;
        // getSuppressed is searched for as well, but the result is not kept
        for (Method method2 : methods) {
            if (j.a(method2.getName(), "getSuppressed")) {
                break;
            }
        }

    }
}

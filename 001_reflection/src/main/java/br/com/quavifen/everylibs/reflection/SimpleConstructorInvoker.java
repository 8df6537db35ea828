package br.com.quavifen.everylibs.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

/**
 * A {@link ConstructorInvoker} that calls its constructor through
 * {@link Constructor#newInstance(Object...)}.
 * <p>
 * An unchecked exception thrown by the constructor reaches the caller as it was thrown. A checked
 * reflective failure comes out as an {@link IllegalStateException} with the original as its cause.
 *
 * @param <T> the type the constructor builds
 */
public final class SimpleConstructorInvoker<T> implements ConstructorInvoker<T> {

    private final Constructor<T> constructor;

    private SimpleConstructorInvoker(Constructor<T> constructor) {
        this.constructor = Objects.requireNonNull(constructor, "constructor");
    }

    /**
     * Creates an invoker for {@code constructor}.
     *
     * @param constructor the reflected constructor to call
     * @param <T>         the type the constructor builds
     * @return invoker calling {@code constructor}
     */
    public static <T> SimpleConstructorInvoker<T> of(Constructor<T> constructor) {
        return new SimpleConstructorInvoker<>(constructor);
    }

    @Override
    public T newInstance(Object... arguments) {
        try {
            return constructor.newInstance(arguments);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("ConstructorInvoker constructor [" + constructor
                    + "] threw a checked exception [" + cause + "]. Catch IllegalStateException and "
                    + "read getCause() to handle it.", cause);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("ConstructorInvoker cannot call constructor [" + constructor
                    + "]: " + e + ". Pass a constructor of a concrete class that is accessible here, "
                    + "or call setAccessible(true) on it first.", e);
        }
    }

    @Override
    public Constructor<T> getConstructor() {
        return constructor;
    }
}

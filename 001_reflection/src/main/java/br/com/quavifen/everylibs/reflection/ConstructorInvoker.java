package br.com.quavifen.everylibs.reflection;

import java.lang.reflect.Constructor;

/**
 * Pairs a reflected constructor of T with a way to call it on arguments.
 */
public interface ConstructorInvoker<T> {

    /**
     * Invoke a constructor.
     *
     * @param arguments the arguments
     * @return The constructed instance
     */
    public T newInstance(Object... arguments);

    /**
     * Retrieve the constructor we are reading from.
     *
     * @return The constructor we use
     */
    public abstract Constructor<T> getConstructor();

}

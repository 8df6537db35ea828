/*
 * Checks how SimpleConstructorInvoker reports each outcome of a reflective constructor call. It
 * uses a JDK constructor for the working case and three nested fixtures for the failing ones. The
 * tests assert which exceptions reach the caller unchanged and which come out as
 * IllegalStateException with the original failure as the cause.
 */
package br.com.quavifen.everylibs.reflection;

import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class SimpleConstructorInvokerTest {

    /**
     * The public constructor lets getConstructor find it, but the class is abstract, so
     * Constructor.newInstance fails with InstantiationException.
     */
    public abstract static class Shape {
        public Shape() {
        }
    }

    /**
     * The flag picks the failure, so this constructor never returns: true throws a checked
     * IOException, and false throws an unchecked UnsupportedOperationException.
     */
    public static class Failing {
        public Failing(boolean checked) throws IOException {
            if (checked) throw new IOException("disk gone");
            throw new UnsupportedOperationException("not today");
        }
    }

    /**
     * Only getDeclaredConstructor can find a private constructor, and calling it without
     * setAccessible(true) fails with IllegalAccessException.
     */
    public static class Hidden {
        private Hidden() {
        }
    }

    @Test
    void buildsAnInstanceFromArguments() throws Exception {
        ConstructorInvoker<StringBuilder> invoker =
                SimpleConstructorInvoker.of(StringBuilder.class.getConstructor(String.class));
        assertEquals("everylibs", invoker.newInstance("everylibs").toString());
    }

    @Test
    void uncheckedFailuresReachTheCallerAsThrown() throws Exception {
        ConstructorInvoker<Failing> invoker = SimpleConstructorInvoker.of(Failing.class.getConstructor(boolean.class));
        UnsupportedOperationException thrown =
                assertThrows(UnsupportedOperationException.class, () -> invoker.newInstance(false));
        assertEquals("not today", thrown.getMessage());
        // A wrong argument type makes Constructor.newInstance throw IllegalArgumentException
        // before the constructor runs, and the invoker's catch clauses do not touch it.
        assertThrows(IllegalArgumentException.class, () -> invoker.newInstance("not a boolean"));
    }

    @Test
    void checkedFailuresComeOutUncheckedWithTheOriginalAsCause() throws Exception {
        IllegalStateException checked = assertThrows(IllegalStateException.class,
                () -> SimpleConstructorInvoker.of(Failing.class.getConstructor(boolean.class)).newInstance(true));
        assertInstanceOf(IOException.class, checked.getCause());
        // The message embeds Constructor.toString, which uses the binary name with the dollar sign
        // that getName also returns for this nested class.
        assertTrue(checked.getMessage().contains("[public " + Failing.class.getName() + "(boolean)"),
                checked.getMessage());

        IllegalStateException isAbstract = assertThrows(IllegalStateException.class,
                () -> SimpleConstructorInvoker.of(Shape.class.getConstructor()).newInstance());
        assertInstanceOf(InstantiationException.class, isAbstract.getCause());

        IllegalStateException noAccess = assertThrows(IllegalStateException.class,
                () -> SimpleConstructorInvoker.of(Hidden.class.getDeclaredConstructor()).newInstance());
        assertInstanceOf(IllegalAccessException.class, noAccess.getCause());
    }
}

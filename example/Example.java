/*
 * Walks through both libraries. It first builds a BigDecimal through a reflected constructor. It
 * then defines a scale-2 HALF_UP spec with a ceiling of 100 and runs a Balance under that spec
 * through give, two tryTake calls and update, printing each result.
 */
import br.com.quavifen.everylibs.reflection.ConstructorInvoker;
import br.com.quavifen.everylibs.reflection.SimpleConstructorInvoker;
import br.com.quavifen.everylibs.util.numberwrapper.Balance;
import br.com.quavifen.everylibs.util.numberwrapper.NumericSpec;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** The README's example: calls both libraries on their built classes and prints the results. */
public class Example {

    public static void main(String[] args) throws NoSuchMethodException {
        ConstructorInvoker<BigDecimal> invoker = SimpleConstructorInvoker.of(BigDecimal.class.getConstructor(String.class));
        System.out.println("invoker built BigDecimal " + invoker.newInstance("12.345"));

        NumericSpec spec = NumericSpec.of(2, RoundingMode.HALF_UP).withCeiling(new BigDecimal("100"));
        // 123.456 rounds to 123.46, then the ceiling brings it down to 100.
        System.out.println("spec: " + spec + ", apply(123.456) = " + spec.apply(new BigDecimal("123.456")));

        Balance balance = Balance.of(spec, new BigDecimal("10"));
        // 10.00 + 5.005 = 15.005, which rounds HALF_UP to 15.01.
        System.out.println("give 5.005 -> " + balance.give(new BigDecimal("5.005")));
        // 15.01 covers 3, so this prints true and the balance becomes 12.01.
        System.out.println("tryTake 3 -> " + balance.tryTake(new BigDecimal("3")) + ", balance " + balance);
        // 50 is more than 12.01, so this prints false and the balance stays 12.01.
        System.out.println("tryTake 50 -> " + balance.tryTake(new BigDecimal("50")) + ", balance " + balance);
        // 12.01 × 10 = 120.10 is over the ceiling, so the spec brings it to 100.
        System.out.println("update x10 -> " + balance.update(v -> v.multiply(BigDecimal.TEN)));
    }
}

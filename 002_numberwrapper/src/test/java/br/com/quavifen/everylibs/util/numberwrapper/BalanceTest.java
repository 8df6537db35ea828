/*
 * Exercises Balance wrapped around NumericSpec presets through its public calls: opening, set,
 * give, tryTake, has, update and compareTo. The expectations show that every value read back has
 * been normalized to the spec's scale and bounds. A refused or failed operation leaves the value
 * as it was, and concurrent gives are all counted.
 */
package br.com.quavifen.everylibs.util.numberwrapper;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class BalanceTest {

    private static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    @Test
    void opensAndSetsAlwaysNormalized() {
        // A balance opened without a value reads 0.00, and the POINTS floor lifts -5 up to 0.00.
        assertEquals(dec("0.00"), Balance.of(NumericSpec.MONEY).get());
        assertEquals(dec("0.00"), Balance.of(NumericSpec.POINTS, dec("-5")).get());
        Balance balance = Balance.of(NumericSpec.MONEY, dec("1.005"));
        // HALF_UP at scale 2 turns 1.005 into 1.01.
        assertEquals(dec("1.01"), balance.get());
        // set returns the normalized value, so 1E+3 (scale -3) comes back as 1000.00, and toString
        // prints plain digits.
        assertEquals(dec("1000.00"), balance.set(dec("1E+3")));
        assertEquals("1000.00", balance.toString());
    }

    @Test
    void givesAndRefusesNegativeAmounts() {
        Balance balance = Balance.of(NumericSpec.MONEY, dec("1"));
        // 1.00 + 2.005 = 3.005, which rounds HALF_UP to 3.01.
        assertEquals(dec("3.01"), balance.give(dec("2.005")));
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> balance.give(dec("-1")));
        assertTrue(refused.getMessage().startsWith("Balance.give got a negative amount [-1]."), refused.getMessage());
        assertEquals(dec("3.01"), balance.get());

        Balance capped = Balance.of(NumericSpec.MONEY.withCeiling(dec("10")), dec("8"));
        // 8.00 + 5 = 13 is over the ceiling of 10, so the result is clamped to 10.00 instead of
        // being refused.
        assertEquals(dec("10.00"), capped.give(dec("5")));
    }

    @Test
    void concurrentGivesLoseNoContribution() throws Exception {
        Balance balance = Balance.of(NumericSpec.MONEY);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<?>> done = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                done.add(pool.submit(() -> {
                    // Four tasks each give 0.01 a thousand times, so 4 × 1000 × 0.01 must total
                    // 40.00; any lost concurrent update would leave less.
                    for (int i = 0; i < 1000; i++) balance.give(dec("0.01"));
                }));
            }
            // get rethrows any failure inside a worker, and the timeout keeps a stuck pool from
            // hanging the test.
            for (Future<?> f : done) f.get(30, TimeUnit.SECONDS);
        } finally {
            pool.shutdownNow();
        }
        assertEquals(dec("40.00"), balance.get());
    }

    @Test
    void takesOnlyWhenTheBalanceHasEnough() {
        Balance balance = Balance.of(NumericSpec.MONEY, dec("10"));
        assertTrue(balance.has(dec("10")));
        // 4.005 rounds to 4.01, and 10.00 - 4.01 leaves 5.99.
        assertTrue(balance.tryTake(dec("4.005")));
        assertEquals(dec("5.99"), balance.get());
        assertFalse(balance.has(dec("6")));
        // An amount larger than the balance is refused with false, and the balance is not clamped
        // to the floor.
        assertFalse(balance.tryTake(dec("6")));
        assertEquals(dec("5.99"), balance.get());
        // Taking exactly the whole balance is allowed and leaves 0.00.
        assertTrue(balance.tryTake(dec("5.99")));
        assertEquals(dec("0.00"), balance.get());
        assertThrows(IllegalArgumentException.class, () -> balance.tryTake(dec("-1")));

        // 15.00 - 6 is 9.00, which the floor would lift back to 10.00: refused, untouched.
        Balance floored = Balance.of(NumericSpec.MONEY.withFloor(dec("10")), dec("15"));
        assertFalse(floored.tryTake(dec("6")));
        assertEquals(dec("15.00"), floored.get());
    }

    @Test
    void updatesNormalizedAndKeepsTheValueOnNull() {
        Balance balance = Balance.of(NumericSpec.POINTS, dec("10"));
        // 10 / 3 at ten digits is 3.3333333333, which is normalized to 3.33.
        assertEquals(dec("3.33"), balance.update(v -> v.divide(dec("3"), 10, RoundingMode.HALF_UP)));
        // 3.33 - 50 is negative, so the POINTS floor brings the result to 0.00.
        assertEquals(dec("0.00"), balance.update(v -> v.subtract(dec("50"))));
        balance.set(dec("7"));
        // A function that returns null raises NullPointerException, and the value stays 7.00.
        assertThrows(NullPointerException.class, () -> balance.update(v -> null));
        assertEquals(dec("7.00"), balance.get());
    }

    @Test
    void comparesNumericallyAcrossSpecsAndScales() {
        Balance money = Balance.of(NumericSpec.MONEY, dec("2"));
        // DOWN at scale 0 truncates 2.9 to 2, and compareTo treats 2.00 and 2 as equal despite
        // their scales.
        Balance whole = Balance.of(NumericSpec.of(0, RoundingMode.DOWN), dec("2.9"));
        assertEquals(0, money.compareTo(whole));
        whole.give(dec("1"));
        assertTrue(money.compareTo(whole) < 0);
        assertTrue(whole.compareTo(money) > 0);
    }
}

/*
 * Tests NumericSpec: building a spec from a scale and rounding mode with optional floor and
 * ceiling. It covers validation, equality, and the three ways to adjust a value: round, clamp and
 * apply. The expectations show that bounds are rounded inward to the scale and that apply rounds
 * before it clamps.
 */
package br.com.quavifen.everylibs.util.numberwrapper;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static org.junit.jupiter.api.Assertions.*;

class NumericSpecTest {

    private static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    @Test
    void definesSpecsWithBoundsRoundedInward() {
        NumericSpec spec = NumericSpec.of(2, RoundingMode.HALF_UP).withFloor(dec("0.001")).withCeiling(dec("9.999"));
        // Inward rounding takes the floor 0.001 up to 0.01 and the ceiling 9.999 down to 9.99, not
        // HALF_UP's 10.00.
        assertEquals("NumericSpec[scale=2, rounding=HALF_UP, floor=0.01, ceiling=9.99]", spec.toString());
        // Passing null removes the floor, and toString leaves out any bound that is absent.
        assertEquals("NumericSpec[scale=2, rounding=HALF_UP, ceiling=9.99]", spec.withFloor(null).toString());
        assertEquals("NumericSpec[scale=2, rounding=HALF_UP]", NumericSpec.MONEY.toString());
        assertEquals("NumericSpec[scale=2, rounding=HALF_UP, floor=0.00]", NumericSpec.POINTS.toString());
    }

    @Test
    void refusesInvalidSpecs() {
        IllegalArgumentException negative = assertThrows(IllegalArgumentException.class,
                () -> NumericSpec.of(-1, RoundingMode.HALF_UP));
        assertTrue(negative.getMessage().contains("[-1]"), negative.getMessage());
        // UNNECESSARY is refused as a rounding mode.
        assertThrows(IllegalArgumentException.class, () -> NumericSpec.of(2, RoundingMode.UNNECESSARY));
        // 0.001 and 0.009 do not cross, but once rounded inward they are 0.01 and 0.00.
        IllegalArgumentException crossed = assertThrows(IllegalArgumentException.class,
                () -> NumericSpec.of(2, RoundingMode.HALF_UP).withFloor(dec("0.001")).withCeiling(dec("0.009")));
        // The message reports the bounds after rounding, not the values passed in.
        assertTrue(crossed.getMessage().contains("ceiling [0.00] is below the floor [0.01]"), crossed.getMessage());
        NumericSpec capped = NumericSpec.MONEY.withCeiling(dec("5"));
        // A floor set above an existing ceiling is refused as well, so the order of the with-calls
        // does not matter.
        assertThrows(IllegalArgumentException.class, () -> capped.withFloor(dec("6")));
    }

    @Test
    void equalSpecsAreEqualAndHashAlike() {
        NumericSpec points = NumericSpec.of(2, RoundingMode.HALF_UP).withFloor(dec("0"));
        // A spec built step by step equals the POINTS preset and hashes alike.
        assertEquals(NumericSpec.POINTS, points);
        assertEquals(NumericSpec.POINTS.hashCode(), points.hashCode());
        assertNotEquals(NumericSpec.MONEY, NumericSpec.POINTS);
        assertNotEquals(NumericSpec.MONEY, NumericSpec.of(2, RoundingMode.HALF_EVEN));
        assertNotEquals(NumericSpec.MONEY, NumericSpec.of(3, RoundingMode.HALF_UP));
    }

    @Test
    void normalizesByRoundingThenClamping() {
        NumericSpec spec = NumericSpec.of(2, RoundingMode.HALF_UP).withFloor(dec("0.01")).withCeiling(dec("9.99"));
        // round alone takes 0.005 up to 0.01 with HALF_UP.
        assertEquals(dec("0.01"), spec.round(dec("0.005")));
        assertEquals(dec("0.01"), spec.clamp(dec("-3")));
        assertEquals(dec("9.99"), spec.clamp(dec("12.5")));
        // clamp leaves an in-range value unchanged, keeping its scale of 1.
        assertEquals(dec("5.5"), spec.clamp(dec("5.5")));
        // 9.995 is within the ceiling until rounding pushes it to 10.00.
        assertEquals(dec("9.99"), spec.apply(dec("9.995")));
        // apply also rounds, so 5.5 comes back with scale 2 as 5.50.
        assertEquals(dec("5.50"), spec.apply(dec("5.5")));
    }
}

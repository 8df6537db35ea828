package br.com.quavifen.everylibs.util.numberwrapper;

import jakarta.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

/**
 * Normalization spec for a balance: how <b>every</b> value of the domain is reduced after
 * a change — round to digits of the scale and, optionally, limit to a floor and ceiling.
 * <p>
 * Used by {@link Balance}, but independent of it: any {@code BigDecimal} arithmetic can
 * apply the spec through {@link #apply(BigDecimal)}.
 *
 * @see Balance
 */
public final class NumericSpec {

    /** Major currency: 2 digits, half-up rounding, no limits. */
    public static final NumericSpec MONEY  = of(2, RoundingMode.HALF_UP);

    /** Non-negative points: 2 digits, half-up rounding, floor at zero. */
    public static final NumericSpec POINTS = of(2, RoundingMode.HALF_UP).withFloor(BigDecimal.ZERO);

    private final int scale;
    private final RoundingMode roundingMode;
    @Nullable private final BigDecimal floor;
    @Nullable private final BigDecimal ceiling;

    private NumericSpec(int scale, RoundingMode roundingMode, @Nullable BigDecimal floor, @Nullable BigDecimal ceiling) {
        // Bounds are rounded inward, the floor up and the ceiling down, so a clamped value never
        // leaves the requested range. At scale 2, floor 0.001 becomes 0.01 and ceiling 9.999
        // becomes 9.99.
        floor   = floor   == null ? null : floor.setScale(scale, RoundingMode.CEILING);
        ceiling = ceiling == null ? null : ceiling.setScale(scale, RoundingMode.FLOOR);
        // The check runs after rounding, because rounding can make the bounds cross. Floor 0.001
        // and ceiling 0.009 at scale 2 become 0.01 and 0.00, and are refused.
        if (floor != null && ceiling != null && ceiling.compareTo(floor) < 0) {
            // fail on construction, not on the first clamp
            throw new IllegalArgumentException("NumericSpec ceiling [" + ceiling.toPlainString()
                    + "] is below the floor [" + floor.toPlainString() + "]. "
                    + "Raise the ceiling or lower the floor so clamp(x) has a value to return.");
        }
        this.scale = scale;
        this.roundingMode = roundingMode;
        this.floor = floor;
        this.ceiling = ceiling;
    }

    /**
     * Creates a spec with {@code scale} digits and the given rounding mode, without limits.
     *
     * @param scale    number of digits after the decimal point (>= 0)
     * @param rounding mode applied on every change
     * @return spec without floor/ceiling
     * @throws IllegalArgumentException if {@code scale} is negative or {@code rounding}
     *                                  is {@link RoundingMode#UNNECESSARY}
     */
    public static NumericSpec of(int scale, RoundingMode rounding) {
        Objects.requireNonNull(rounding, "rounding");
        // Only of() starts a spec from scratch, and withFloor/withCeiling reuse an already checked
        // scale and mode, so every instance passes these checks.
        if (scale < 0) {
            throw new IllegalArgumentException("NumericSpec scale must be >= 0, got [" + scale
                    + "]. Use 0 for whole numbers, 2 for cents.");
        }
        if (rounding == RoundingMode.UNNECESSARY) {
            // round() would throw ArithmeticException on the first value that needs rounding
            throw new IllegalArgumentException(
                    "NumericSpec does not accept RoundingMode.UNNECESSARY: every change is rounded to "
                    + "the scale, so pick the mode that decides ties (HALF_UP, HALF_EVEN, DOWN, ...).");
        }
        return new NumericSpec(scale, rounding, null, null);
    }

    /**
     * Returns a copy of this spec with the floor set (e.g. {@link BigDecimal#ZERO} for
     * non-negative points). {@code null} removes the floor.
     *
     * @param floor minimum value, or {@code null} for no floor
     * @return new spec with the floor applied
     */
    public NumericSpec withFloor(@Nullable BigDecimal floor) {
        // This keeps the current ceiling, so a floor above it throws here. The existing ceiling
        // already has the scale, so re-scaling it in the constructor changes nothing.
        return new NumericSpec(scale, roundingMode, floor, ceiling);
    }

    /**
     * Returns a copy of this spec with the ceiling set.
     * {@code null} removes the ceiling.
     *
     * @param ceiling maximum value, or {@code null} for no ceiling
     * @return new spec with the ceiling applied
     */
    public NumericSpec withCeiling(@Nullable BigDecimal ceiling) {
        // This keeps the current floor, so a ceiling below it throws here, just as withFloor does.
        return new NumericSpec(scale, roundingMode, floor, ceiling);
    }

    /**
     * @return number of digits after the decimal point
     */
    public int getScale() {
        return scale;
    }

    /**
     * @return rounding mode applied on every change
     */
    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    /**
     * @return floor (minimum value), or {@code null} if there is none
     */
    @Nullable
    public BigDecimal getFloor() {
        return floor;
    }

    /**
     * @return ceiling (maximum value), or {@code null} if there is none
     */
    @Nullable
    public BigDecimal getCeiling() {
        return ceiling;
    }

    /**
     * Rounds {@code value} to {@link #getScale()} digits with the spec's mode.
     * Does not apply floor/ceiling — use {@link #apply(BigDecimal)} for the full cycle.
     *
     * @param value value to round
     * @return value with exactly {@link #getScale()} digits
     */
    public BigDecimal round(BigDecimal value) {
        // This can round up as well as down. HALF_UP turns 0.005 into 0.01, which matters wherever
        // a rounded amount is compared against a balance.
        return value.setScale(scale, roundingMode);
    }

    /**
     * Clamps {@code value} to the floor/ceiling. Does not re-round — bounds must already
     * have the spec's scale (which {@link #withFloor(BigDecimal)}/{@link #withCeiling(BigDecimal)}
     * enforce on construction).
     *
     * @param value value to limit
     * @return value within the floor/ceiling (or the value itself if there are no limits / no breach)
     */
    public BigDecimal clamp(BigDecimal value) {
        BigDecimal result = value;
        // Since the constructor guarantees ceiling >= floor, at most one of the two branches
        // changes the result. A value within bounds is returned as is, with its own scale, so
        // callers that need the spec's scale must round first.
        if (floor != null && result.compareTo(floor) < 0) {
            result = floor;
        }
        if (ceiling != null && result.compareTo(ceiling) > 0) {
            result = ceiling;
        }
        return result;
    }

    /**
     * Full normalization cycle: round and then limit to the floor/ceiling, so a breached
     * bound wins over the rounded value.
     *
     * @param value value to normalize
     * @return value rounded and within the floor/ceiling
     */
    public BigDecimal apply(BigDecimal value) {
        // Rounding before clamping lets the clamp catch values that rounding pushed past a bound.
        // With ceiling 9.99 and HALF_UP, 9.995 rounds to 10.00 and then clamps to 9.99. Either way
        // the result has the spec's scale, as the bounds already do.
        return clamp(round(value));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NumericSpec)) return false;
        NumericSpec that = (NumericSpec) o;
        // BigDecimal.equals is scale-sensitive, but both bounds carry the spec's scale. So once
        // the scales match, bounds of equal value compare equal here.
        return scale == that.scale
                && roundingMode == that.roundingMode
                && Objects.equals(floor, that.floor)
                && Objects.equals(ceiling, that.ceiling);
    }

    @Override
    public int hashCode() {
        // This is built from the same fields as equals, so equal specs hash alike.
        return Objects.hash(scale, roundingMode, floor, ceiling);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("NumericSpec[scale=").append(scale)
                .append(", rounding=").append(roundingMode);
        if (floor != null) sb.append(", floor=").append(floor.toPlainString());
        if (ceiling != null) sb.append(", ceiling=").append(ceiling.toPlainString());
        return sb.append(']').toString();
    }
}

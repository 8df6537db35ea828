package br.com.quavifen.everylibs.util.numberwrapper;

import jakarta.annotation.Nonnull;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

/**
 * An <b>atomic balance</b>: a {@code BigDecimal} that can be mutated concurrently
 * without external coordination, normalized by a shared {@link NumericSpec} on every
 * change.
 * <p>
 * Routing each contribution through {@link #give(BigDecimal)} normalizes <b>every</b>
 * operation, so the stored value always has the spec's scale and stays within its bounds.
 *
 * @see NumericSpec
 */
public final class Balance implements Comparable<Balance> {

    private final NumericSpec spec;
    /**
     * compareAndSet on this reference compares by identity, not BigDecimal.equals, so each retry
     * loop must pass the exact instance it read. The stored value has always been through
     * spec.apply.
     */
    private final AtomicReference<BigDecimal> value;

    private Balance(NumericSpec spec, BigDecimal initial) {
        this.spec = Objects.requireNonNull(spec, "spec");
        // The initial value is normalized too, so of(POINTS, -5) starts at 0.00, not -5.
        this.value = new AtomicReference<>(spec.apply(Objects.requireNonNull(initial, "initial")));
    }

    /**
     * Creates a Balance starting at {@code 0} (normalized through the spec — with a
     * non-negative floor, the fresh balance starts at the floor).
     *
     * @param spec scale, rounding and optional floor/ceiling of the account
     * @return balance at zero
     */
    public static Balance of(NumericSpec spec) {
        return new Balance(spec, BigDecimal.ZERO);
    }

    /**
     * Creates a Balance starting at {@code initial} (normalized through the spec).
     *
     * @param spec    scale, rounding and optional floor/ceiling of the account
     * @param initial initial balance
     * @return balance at {@code initial}, already normalized
     */
    public static Balance of(NumericSpec spec, BigDecimal initial) {
        return new Balance(spec, initial);
    }

    /**
     * @return this balance's numeric spec
     */
    public NumericSpec getSpec() {
        return spec;
    }

    /**
     * @return the current normalized balance at any moment
     */
    public BigDecimal get() {
        return value.get();
    }

    /**
     * Sets the balance, normalizing to the spec.
     *
     * @param value new balance
     * @return the normalized value that was set
     */
    public BigDecimal set(BigDecimal value) {
        BigDecimal next = spec.apply(Objects.requireNonNull(value, "value"));
        // This is a plain write, not a compare-and-set. A give, tryTake or update racing with it
        // fails its compareAndSet and retries on the new value.
        this.value.set(next);
        return next;
    }

    /**
     * Adds {@code amount} to the balance, normalizing <b>every</b> increment. This
     * operation only adds — the symmetric subtraction is {@link #tryTake(BigDecimal)},
     * and passing a negative amount here throws {@link IllegalArgumentException}
     * instead of subtracting.
     *
     * @param amount positive amount to add
     * @return the balance after adding (normalized)
     * @throws IllegalArgumentException if {@code amount} is negative
     */
    public BigDecimal give(BigDecimal amount) {
        requireNonNegative(amount, "give",
                "give only adds; to subtract call tryTake(amount), which refuses instead of going "
                + "below zero.");
        // If another thread changed the value between get and compareAndSet, recompute from the
        // fresh value so no contribution is lost.
        for (;;) {
            BigDecimal current = value.get();
            // With a ceiling, the clamp may absorb part of the amount, so the return value can be
            // less than current + amount. An amount of zero passes the check and leaves the value
            // as it was.
            BigDecimal next = spec.apply(current.add(amount));
            if (value.compareAndSet(current, next)) {
                return next;
            }
        }
    }

    /**
     * Subtracts {@code amount} from the balance, <b>only if the balance does not go
     * below zero</b> and the result is not changed by the floor/ceiling. This is the
     * symmetric counterpart of {@link #give(BigDecimal)}: with a non-negative floor
     * ({@link NumericSpec#POINTS}), a {@code false} means the configured floor would
     * absorb the missing amount and change the result.
     *
     * @param amount positive amount to subtract
     * @return {@code true} if the balance had enough and was debited; {@code false} if it
     *         did not have enough, leaving the balance untouched
     * @throws IllegalArgumentException if {@code amount} is negative
     */
    public boolean tryTake(BigDecimal amount) {
        requireNonNegative(amount, "tryTake", "tryTake only subtracts; to add call give(amount).");
        // Rounding the amount first keeps current - take at the spec's scale, so next can be
        // stored without another apply. With MONEY, tryTake(0.005) takes 0.01, and tryTake(0.004)
        // takes 0.00 and returns true without changing anything.
        BigDecimal take = spec.round(amount);
        for (;;) {
            BigDecimal current = value.get();
            BigDecimal next = current.subtract(take);
            // A result of exactly zero is accepted. With floor 10.00 and balance 15.00, tryTake(6)
            // gives 9.00, which clamps to 10.00, so it returns false. A false return never touches
            // the value.
            if (next.signum() < 0 || spec.clamp(next).compareTo(next) != 0) {
                return false; // would go below zero or against the floor: the clamp would absorb it
            }
            if (value.compareAndSet(current, next)) {
                return true;
            }
        }
    }

    /**
     * Checks whether the balance has at least {@code amount} — the <i>check</i> alone,
     * without any "reservation": with several subtractions racing against the same balance,
     * {@link #tryTake(BigDecimal)} is the way (it decides and subtracts in a single atomic
     * step).
     *
     * @param amount positive amount to check
     * @return {@code true} if the balance has at least {@code amount}
     */
    public boolean has(BigDecimal amount) {
        // This is a single snapshot compared with the amount as given, without rounding to the
        // scale. The value may change before the caller acts on the result.
        return value.get().compareTo(Objects.requireNonNull(amount, "amount")) >= 0;
    }

    /**
     * Applies an arbitrary function to the balance, normalizing the result. The function
     * may run again under contention, so it should be side-effect-free.
     *
     * @param operator calculation over the current balance to produce the new one
     * @return the new normalized balance
     */
    public BigDecimal update(UnaryOperator<BigDecimal> operator) {
        Objects.requireNonNull(operator, "operator");
        for (;;) {
            BigDecimal current = value.get();
            // A null result throws before the compareAndSet, leaving the balance unchanged.
            BigDecimal next = spec.apply(Objects.requireNonNull(operator.apply(current), "operator result"));
            if (value.compareAndSet(current, next)) {
                return next;
            }
        }
    }

    @Override
    public int compareTo(@Nonnull Balance other) {
        // These are two separate reads, not one snapshot of both balances. The comparison is
        // numeric, so balances with different specs or scales still compare.
        return get().compareTo(other.get());
    }

    /**
     * @return the plain-string form of the current balance, without scientific notation
     */
    @Override
    public String toString() {
        return get().toPlainString();
    }

    /**
     * Zero is allowed. Null throws NullPointerException before the sign is checked.
     */
    private static void requireNonNegative(BigDecimal amount, String method, String hint) {
        Objects.requireNonNull(amount, "amount");
        if (amount.signum() < 0) {
            throw new IllegalArgumentException("Balance." + method + " got a negative amount ["
                                               + amount.toPlainString() + "]. " + hint);
        }
    }
}

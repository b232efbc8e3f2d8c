package app.math;

/**
 * Helper functions for arithmetic progressions of ints and longs, i.e. sequences of the form
 * f(n) = first + n * step.
 */
public abstract class ProgressionUtils {
  /**
   * Both operands are reduced first, so the difference lies in (-m, m) and cannot overflow before
   * the final mod.
   */
  private static final int diffMod(int x, int y, int m) {
    return mod(mod(x, m) - mod(y, m), m);
  }

  private static final long diffModLong(long x, long y, long m) {
    return modLong(modLong(x, m) - modLong(y, m), m);
  }

  // Integer mod with non-negative result.
  private static final int mod(int x, int m) {
    // m must be positive. For example, x = -7 and m = 3 gives -1, which becomes 2.
    int n = x % m;
    return (n < 0) ? n + m : n;
  }

  // Long mod with non-negative result.
  private static final long modLong(long x, long m) {
    long n = x % m;
    return (n < 0) ? n + m : n;
  }

  /**
   * Gets the last element of the progression that starts at first and moves by step without
   * going past last.
   */
  public static final int lastIntInRange(int first, int last, int step) {
    if (step > 0) {
      // When first >= last, last is returned unchanged.
      if (first < last) {
        // For example, first 0, last 10, step 3 gives a difference of 1 and a result of 9, the
        // last value of 0, 3, 6, 9.
        last -= diffMod(last, first, step);
      }
    } else if (step < 0) {
      if (first > last) {
        last += diffMod(first, last, -step);
      }
    } else {
      throw new IllegalArgumentException("Step is zero.");
    }
    return last;
  }

  /**
   * Gets the last element of the progression that starts at first and moves by step without
   * going past last.
   */
  public static final long lastLongInRange(long first, long last, long step) {
    if (step > 0) {
      if (first < last) {
        last -= diffModLong(last, first, step);
      }
    } else if (step < 0) {
      if (first > last) {
        last += diffModLong(first, last, -step);
      }
    } else {
      throw new IllegalArgumentException("Step is zero.");
    }
    return last;
  }
}

import java.util.Random;

public class RandomUtil {

	/**
	 * Seeded from the clock, so sequences differ between runs.
	 */
	public static Random random = new Random(System.currentTimeMillis());
	
	private RandomUtil() {}
	
	/**
	 * Returns a random int from the Java RNG
	 *
	 * @return a random int
	 */

	public static int nextRandomInt() {
	  return random.nextInt();
	}


	/**
	 * Returns a random number in the interval [0,bound-1].
	 *
	 * @param bound the value of the upper bound on the number
	 * @return a random number in the interval
	 */

	public static int nextRandomBelow(int bound) {
	  // A remainder keeps the dividend's sign, so abs gives 0 to bound-1 for either sign of bound.
	  // A bound of 0 throws ArithmeticException.
	  return Math.abs(random.nextInt() % bound);
	}


	/**
	 * Returns a random number in the interval [1,bound]; a bound below 1
	 * is treated as 1.
	 *
	 * @param bound the value of the upper bound on the number
	 * @return a random number in the interval
	 */

	public static int nextRandomOneTo(int bound) {
	  // Bound 6 gives 1 to 6. Bounds of 1 or less always give 1.
	  if (bound < 1) bound = 1;
	  int r = Math.abs(nextRandomInt() % bound);
	  return r+1;
	}

}

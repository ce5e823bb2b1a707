/*
 * Adds nextBinomial, true with probability prop/256 since next(8) is uniform over 0..255; prop 64
 * gives 1/4.
 */
package net.alromex.engine.mc;

import java.util.Random;

public class BinomialRandom extends Random {
	public boolean nextBinomial(int prop) {//prop = 256 * probability
		return prop > next(8);
	}
}

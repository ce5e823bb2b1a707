/*
 * Sizes of a laid-out diagram and of a move reference box.
 */
package net.alromex.export;

public interface ExportMetrics {

	double getTotalX();

	double getTotalY();

	double getMoveXSize();

	double getMoveYSize();
	
}

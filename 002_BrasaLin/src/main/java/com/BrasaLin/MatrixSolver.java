package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Conjugate gradient solvers for a set of linear equations.
 */
public class MatrixSolver {

	/**
	 * Conjugate Gradient algorithm. Runs up to four iterations, fewer once the
	 * residual is zero, and returns the last solution estimate.
	 * <p>
	 * Solves a set of linear equations represented as
	 * {@code Matrix * Solution = Column_Vector}.
	 * 
	 * @param a  Matrix {@code A} in the equation {@code Matrix * Solution =
	 *           Column_Vector}
	 * @param aX Right-hand side column vector
	 */
	public static Matrix iterateSolution(final Matrix a, final Matrix aX) {
		try {
			final int intM = a.columns;
			final int intN = aX.rows;
			Matrix x = new Matrix(intM, 1);
			Matrix xNext = new Matrix(intM, 1);
			Matrix residual = new Matrix(intM, 1);
			new Matrix(intM, 1);
			Matrix p = new Matrix(intM, 1);
			new Matrix(intM, 1);
			new Matrix(1, intM);
			Matrix ap = new Matrix(intN, 1);
			new Matrix(intN, 1);
			new Matrix(intM, 1);
			for (int i = 0; i < intM; i++) {
				x.values[i][0] = 0;
			}
			residual = Matrix.copy(aX); // copy B to residual
			p = Matrix.copy(residual);
			ap = a.multiply(p);
			double eProgressThreshold = 0;
			double eNew = 0;
			for (int i = 0; i < 4 && residual.squaredNorm() > 0; i++) {
				Matrix dotProduct = p.transpose().multiply(ap);
				final double alpha = residual.squaredNorm() / dotProduct.values[0][0];
				xNext = x.addScaled(p, alpha);
				// average of the new solution
				eProgressThreshold = average(xNext.transpose().values[0]);
				Matrix residualNext = residual.subtractScaled(ap, alpha);
				// average of the new residual
				eNew = average(residualNext.transpose().values[0]);

				Matrix pNext = residualNext.addScaled(p, residualNext.squaredNorm() / residual.squaredNorm());
				Matrix apNext = a.multiply(pNext);

				x = Matrix.copy(xNext);
				residual = Matrix.copy(residualNext);
				p = Matrix.copy(pNext);
				ap = Matrix.copy(apNext);
			}
			return xNext;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Conjugate Gradient algorithm. Runs up to four iterations, fewer once the
	 * residual is zero, prints the averages of each iteration to standard output
	 * and returns the last solution estimate.
	 * <p>
	 * Solves a set of linear equations represented as
	 * {@code Matrix * Solution = Column_Vector}.
	 * 
	 * @param a  Matrix {@code A} in the equation {@code Matrix * Solution =
	 *           Column_Vector}
	 * @param aX Right-hand side column vector
	 */
	public static FloatMatrix iterateSolutionFloat(final FloatMatrix a, final FloatMatrix aX) {
		try {
			final int intM = a.columns;
			final int intN = aX.rows;
			FloatMatrix x = new FloatMatrix(intM, 1);
			FloatMatrix xNext = new FloatMatrix(intM, 1);
			FloatMatrix residual = FloatMatrix.copy(aX); // copy B to the residual
			FloatMatrix p = FloatMatrix.copy(residual);
			FloatMatrix ap = a.multiply(p);
			float eProgressThreshold = 0;
			double eNew = 0;
			for (int i = 0; i < 4 && residual.squaredNorm() > 0; i++) {
				FloatMatrix dotProduct = p.transpose().multiply(ap);
				final float alpha = residual.squaredNorm() / dotProduct.values[0][0];
				xNext = x.addScaled(p, alpha);
				// average of the new solution
				eProgressThreshold = average(xNext.transpose().values[0]);
				FloatMatrix residualNext = residual.subtractScaled(ap, alpha);
				// average of the new residual
				eNew = average(residualNext.transpose().values[0]);
				System.out.println(textValue[2] + i + "");
				System.out.println(textValue[0] + eProgressThreshold + textValue[1] + eNew + textValue[3] + eNew / eProgressThreshold);
				FloatMatrix pNext = residualNext.addScaled(p, residualNext.squaredNorm() / residual.squaredNorm());
				FloatMatrix apNext = a.multiply(pNext);

				x = FloatMatrix.copy(xNext);
				residual = FloatMatrix.copy(residualNext);
				p = FloatMatrix.copy(pNext);
				ap = FloatMatrix.copy(apNext);
			}
			return xNext;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Average value of the array.
	 * 
	 * @param list Array to analyze
	 */
	public static double average(final double[] list) {
		try {
			final int count = list.length;
			double sum = 0;
			for (int i = 0; i < count; i++) {
				sum = sum + list[i];
			}
			return sum / count;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return -1;
	}

	/**
	 * Average value of the array.
	 * 
	 * @param list Array to analyze
	 */
	public static float average(final float[] list) {
		try {
			final int count = list.length;
			float sum = 0;
			for (int i = 0; i < count; i++) {
				sum = sum + list[i];
			}
			return sum / count;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return -1;
	}
	
	static {
		// decode the string table
		final String as[] = { "", "", "", "" };
		for (int k = 0; k < as.length; k++) {
			char ac[] = as[k].toCharArray();
			for (int j = 0; j < ac.length; j++) {
				char c = ac[j];
				switch (j % 5) {
				case 0:
					c ^= 0x49;
					break;

				case 1:
					c ^= 5;
					break;

				case 2:
					c ^= 0x7b;
					break;

				case 3:
					c ^= 0x5d;
					break;

				default:
					c ^= 0x51;
					break;
				}
				ac[j] = c;
			}
			as[k] = (new String(ac)).intern();
		}
		textValue = as;
	}
	private static final String textValue[];
}

/*
 * Complex linear algebra on pairs of real arrays: multiply forms y = A x, norm2 sums squared
 * magnitudes, and conjugateGradient combines them to iterate toward A x = b.
 * testConjugateGradientSolution builds a seeded random system with a known answer and measures the
 * solver against it.
 */
package com.SoldeBex.Math;

import java.util.Random;

// Complex matrices as separate real and imaginary arrays.
public class ComplexMatrix_Tools
{
	// Solves A x = b for a Hermitian positive-definite A by conjugate gradients; x is the start guess and the result.
	public static int conjugateGradient(double[][] aRe, double[][] aIm, double[] bRe, double[] bIm, double[] xRe, double[] xIm, double tolerance)
	{
		// The size comes from b. A must be n by n, and x is updated in place.
		int n = bRe.length;
		double[] rRe = new double[n], rIm = new double[n], pRe = new double[n], pIm = new double[n], qRe = new double[n], qIm = new double[n];
		// The starting residual is b - A x, and the first search direction equals it.
		multiply(aRe, aIm, xRe, xIm, qRe, qIm);
		for (int i = 0; i < n; i++)
		{
			rRe[i] = pRe[i] = bRe[i] - qRe[i];
			rIm[i] = pIm[i] = bIm[i] - qIm[i];
		}
		double rr = norm2(rRe, rIm);
		int iteration = 0;
		// At most 10n steps; the loop stops once the residual length is at or below tolerance, and
		// the step count is returned (0 if the start guess already meets it).
		while (iteration < 10 * n && Math.sqrt(rr) > tolerance)
		{
			multiply(aRe, aIm, pRe, pIm, qRe, qIm);
			double pq = 0;
			// This sum is the real part of conj(p)·Ap, which is positive for a Hermitian
			// positive-definite A.
			for (int i = 0; i < n; i++)
				pq += pRe[i] * qRe[i] + pIm[i] * qIm[i];
			double alpha = rr / pq;
			for (int i = 0; i < n; i++)
			{
				xRe[i] += alpha * pRe[i];
				xIm[i] += alpha * pIm[i];
				rRe[i] -= alpha * qRe[i];
				rIm[i] -= alpha * qIm[i];
			}
			double next = norm2(rRe, rIm);
			for (int i = 0; i < n; i++)
			{
				// The new direction is r plus (next/rr) times the old one.
				pRe[i] = rRe[i] + next / rr * pRe[i];
				pIm[i] = rIm[i] + next / rr * pIm[i];
			}
			rr = next;
			iteration++;
		}
		return iteration;
	}

	public static void multiply(double[][] aRe, double[][] aIm, double[] xRe, double[] xIm, double[] yRe, double[] yIm)
	{
		// Both loop bounds use x's length. y must be separate arrays from x, because y[i] is
		// zeroed while x is still being read.
		for (int i = 0; i < xRe.length; i++)
		{
			yRe[i] = 0;
			yIm[i] = 0;
			for (int j = 0; j < xRe.length; j++)
			{
				yRe[i] += aRe[i][j] * xRe[j] - aIm[i][j] * xIm[j];
				yIm[i] += aRe[i][j] * xIm[j] + aIm[i][j] * xRe[j];
			}
		}
	}

	protected static double norm2(double[] re, double[] im)
	{
		double sum = 0;
		// Returns the squared length; conjugateGradient takes the square root before comparing
		// with tolerance.
		for (int i = 0; i < re.length; i++)
			sum += re[i] * re[i] + im[i] * im[i];
		return sum;
	}

	// Solves a random Hermitian positive-definite system with a known solution; prints and returns the largest error.
	public static double testConjugateGradientSolution()
	{
		int n = 50;
		// A fixed seed makes every run produce the same system.
		Random random = new Random(1);
		double[][] mRe = new double[n][n], mIm = new double[n][n], aRe = new double[n][n], aIm = new double[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
			{
				mRe[i][j] = random.nextGaussian();
				mIm[i][j] = random.nextGaussian();
			}
		// A = M^H M + n I
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
			{
				for (int k = 0; k < n; k++)
				{
					// Element (i,j) of M^H M sums conj(M[k][i]) times M[k][j], whose real and
					// imaginary parts are these two lines; the added n on the diagonal keeps A
					// well conditioned.
					aRe[i][j] += mRe[k][i] * mRe[k][j] + mIm[k][i] * mIm[k][j];
					aIm[i][j] += mRe[k][i] * mIm[k][j] - mIm[k][i] * mRe[k][j];
				}
				if (i == j)
					aRe[i][j] += n;
			}
		double[] sRe = new double[n], sIm = new double[n], bRe = new double[n], bIm = new double[n];
		for (int i = 0; i < n; i++)
		{
			sRe[i] = random.nextGaussian();
			sIm[i] = random.nextGaussian();
		}
		// b = A s, so s is the exact solution.
		multiply(aRe, aIm, sRe, sIm, bRe, bIm);
		double[] xRe = new double[n], xIm = new double[n];
		// The solve starts from zero.
		conjugateGradient(aRe, aIm, bRe, bIm, xRe, xIm, 1e-10);
		double error = 0;
		for (int i = 0; i < n; i++)
			error = Math.max(error, Math.hypot(xRe[i] - sRe[i], xIm[i] - sIm[i]));
		System.out.println(error);
		return error;
	}
}

package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// The system 2 I x = (2, 8), which conjugate gradients solve exactly in the first step, in doubles and in floats.
class MatrixSolverFaults34Test
{
	@Test
	void exactSolutionStaysAfterResidualIsZero()
	{
		Matrix a = new Matrix(2, 2);
		FloatMatrix af = new FloatMatrix(2, 2);
		a.values[0][0] = a.values[1][1] = af.values[0][0] = af.values[1][1] = 2;
		Matrix b = new Matrix(2, 1);
		FloatMatrix bf = new FloatMatrix(2, 1);
		b.values[0][0] = bf.values[0][0] = 2;
		b.values[1][0] = bf.values[1][0] = 8;

		Matrix x = MatrixSolver.iterateSolution(a, b);
		FloatMatrix xf = MatrixSolver.iterateSolutionFloat(af, bf);

		assertEquals(1, x.values[0][0], 1e-9);
		assertEquals(4, x.values[1][0], 1e-9);
		assertEquals(1, xf.values[0][0], 1e-6);
		assertEquals(4, xf.values[1][0], 1e-6);
	}
}

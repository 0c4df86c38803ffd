/*
 * Groups three separate Ensemble instances, named for points, lines and areas, with the
 * ComponentOwner given at construction.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;

public class EnsembleSet {
	public Ensemble pointsEnsemble;
	public Ensemble linesEnsemble;
	public Ensemble areasEnsemble;
	final ComponentOwner owner;

	public EnsembleSet(ComponentOwner owner) {
		this.owner = owner;
		pointsEnsemble = new Ensemble();
		linesEnsemble = new Ensemble();
		areasEnsemble = new Ensemble();
	}

}

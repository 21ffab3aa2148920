package com.brinera.odi.essbase.wrapper;

import com.essbase.api.datasource.IEssCube;

/**
 * An Essbase database (cube) of an application, as returned by
 * EssbaseConnection.getEssbaseApplication.
 */
public class EssbaseApplication {
	private IEssCube cube;

	public EssbaseApplication(IEssCube cube) {
		this.cube = cube;
	}

	public IEssCube getCube() {
		return cube;
	}
}

package galneren.domwdeg.domwdegMAC;

import choco.prop.ConstraintPlugin;

import galneren.domwdeg.DWDPlugin;

public class DWDConstraintPlugin implements ConstraintPlugin, DWDPlugin {

	/**
	 * Every constraint starts with weight 1, so a dom/wdeg ratio always has a non-zero weight.
	 */
	protected int wdeg = 1;

	// Incremente le poids de la contrainte sur laquelle cette methode est
	// appelee
	public void incWdeg() {
		this.wdeg++;
	}

	// retourne le poids de la contrainte sur laquelle cette methode est appelee
	public int getWdeg() {
		return this.wdeg;
	}
	
	/**
	 * Listener hooks are deliberately empty; weights change only through incWdeg.
	 */
	public void addListener() {
	}

	public void activateListener() {
	}

	public void deactivateListener() {
	}
}

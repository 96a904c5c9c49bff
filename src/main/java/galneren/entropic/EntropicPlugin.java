package galneren.entropic;

import choco.Constraint;
import choco.mem.trailing.EnvironmentTrailing;
import choco.mem.trailing.StoredFloat;
import choco.prop.ConstraintPlugin;

import galneren.entropic.constraints.EntropicConstraint;

/**
 * Plugin for entropic values. It offers to entropic constraints
 * the ability to store the log-density measure.
 * 
 * In incremental mode, the method {@link #getLogDensity(boolean)} returns the
 * stored value if already computed, and otherwise computes and stores it.
 */

public class EntropicPlugin implements ConstraintPlugin {

	// -1.0 means "not computed yet"
	protected StoredFloat measure;
	protected EntropicConstraint involvedConstraint;
	protected boolean inc_active;

	/**
	 * @param ec
	 * @param inc_active Is the plugin incremental.
	 */
	public EntropicPlugin(final Constraint ec, final boolean inc_active) {
		this.inc_active = inc_active;
		// Trailed storage, so a cached value set inside a pushed world is rolled back by worldPop
		// together with the domains.
		this.measure = new StoredFloat((EnvironmentTrailing) ec.getProblem()
				.getEnvironment(), -1.0);
		this.involvedConstraint = (EntropicConstraint) ec;
	}

	/**
	 * Creates a non-incremental plugin
	 * @param ec
	 */
	public EntropicPlugin(final Constraint ec) {
		this(ec, false);
	}

	public void resetMeasure() {
		// Must be called whenever the constraint's domains change, since incremental mode
		// otherwise returns the stale stored value.
		measure.set(-1.0);
	}

	/**
	 * Computes the log-density of the constraint it is involved in
	 * 
	 * @return log nb solutions - log nb assignments of the involved constraint
	 */
	public double getLogDensity(boolean validToe) {
		if (inc_active) {
			// The cache ignores validToe, so the value stored first is returned whichever flag
			// later calls pass.
			if (measure.get() != -1.0)
				return measure.get();
			else {
				measure.set(involvedConstraint.getLogNbSolutions(validToe)
						- involvedConstraint.getLogNbAssignments());
				return measure.get();
			}
		} else
			return involvedConstraint.getLogNbSolutions(validToe)
					- involvedConstraint.getLogNbAssignments();
	}

	public void addListener() {

	}

	public void activateListener() {

	}

	public void deactivateListener() {

	}

}

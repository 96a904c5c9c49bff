/*
 * Interval integer domain, holding only a lower and an upper bound, with the same constraint-index
 * bookkeeping as DWDBitSetIntDomain: changes post events naming constraint idx or -1, and
 * contradictions are charged to that constraint or to the problem. The removal helper below only
 * acts on values sitting at a bound.
 */
package galneren.domwdeg.domwdegMAC;

import choco.ContradictionException;
import choco.integer.var.IntDomainVarImpl;
import choco.integer.var.IntervalIntDomain;

import java.util.logging.Level;

public class DWDIntervalIntDomain extends IntervalIntDomain {

	
	public DWDIntervalIntDomain(IntDomainVarImpl var, int inf, int sup) {
		super(var, inf, sup);
	}

	/**
	 * sup is lowered through _updateSup, and the event keeps idx only if sup now equals x.
	 * Example: on 3..9, updateSup(3, 1) leaves one value and becomes instantiate(3, 1) rather than
	 * postUpdateSup.
	 */
	public boolean updateSup(int x, int idx) throws ContradictionException {
		if (_updateSup(x, idx)) {
			int constraintIndex = -1;
			if (this.getSup() == x) {
				constraintIndex = idx;
			}
			// instancie la variable si le domaine ne contient plus qu'une valeur
			if (this.getInf() == this.getSup()) {
				this.instantiate(this.getSup(), constraintIndex);
			} else {
				this.problem.getPropagationEngine().postUpdateSup(this.variable, constraintIndex);
			}
			// revient indiquer que la domain a change de borne suppereure
			return true;
		}
		return false;
	}

	/**
	 * Lower-bound counterpart: on 3..9, updateInf(5, 1) posts postUpdateInf with 1, while
	 * updateInf(10, 1) throws against constraint 1.
	 */
	public boolean updateInf(int x, int idx) throws ContradictionException {
		this.getInf();
		if (_updateInf(x, idx)) {
			int constraintIndex = -1;
			if (this.getInf() == x) {
				constraintIndex = idx;
			}
			// instancie la variable si le domaine ne contient plus qu'une valeur
			if (this.getSup() == this.getInf()) {
				this.instantiate(this.getInf(), constraintIndex);
			} else {
				this.problem.getPropagationEngine().postUpdateInf(this.variable, constraintIndex);
			}
			// revient indiquer que la domain a change de borne inferieure
			return true;
		}
		return false;
	}
	
	/**
	 * Since _removeVal here only acts on bounds, the event is a bound update or an instantiation
	 * posted with -1. Example: 3..9 minus 3 raises inf and posts postUpdateInf; 3..4 minus 4
	 * leaves 3 and posts postInstInt; 3..9 minus 6 returns false.
	 */
	public boolean removeVal(int x, int idx) throws ContradictionException {
		if (_removeVal(x, idx)) {
			if(logger.isLoggable(Level.FINEST)) logger.finest("REM("+toString()+"): "+x);
            // enleve l'intervalle de la liste des intervalles a modifie
            // si l'intervalle ne contient plus qu'une valeur
			if (this.getInf() == this.getSup()) {
                this.problem.getPropagationEngine().postInstInt(this.variable, -1);
            } // ou rappoter un changement de domain
            else if (x < this.getInf()) {
                this.problem.getPropagationEngine().postUpdateInf(this.variable, -1);
            } else if (x > this.getSup()) {
                this.problem.getPropagationEngine().postUpdateSup(this.variable, -1);
            } else {
                this.problem.getPropagationEngine().postRemoveVal(this.variable, x, idx);
            }
            return true;
        }
        return false;
    }
	
	/**
	 * Refutation path from DWDIntVarImpl.searchRemVal; the domain change is done by the base
	 * class's one-argument _removeVal, and the event is picked as in removeVal.
	 */
	public boolean searchRemoveVal(int x, int idx) throws ContradictionException {
		if (this._removeVal(x)) {
			if(logger.isLoggable(Level.FINEST)) logger.finest("REM("+toString()+"): "+x);
			// enleve l'intervalle de la liste des intervalles a modifie
			// si l'intervalle ne contient plus qu'une valeur
			if (this.getInf() == this.getSup()) {
				this.problem.getPropagationEngine().postInstInt(this.variable, -1);
			} // ou rappoter un changement de domain
			else if (x < this.getInf()) {
				this.problem.getPropagationEngine().postUpdateInf(this.variable, -1);
			} else if (x > this.getSup()) {
				this.problem.getPropagationEngine().postUpdateSup(this.variable, -1);
			} else {
				this.problem.getPropagationEngine().postRemoveVal(this.variable, x, idx);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Bound-touching ranges become bound moves: 3..9 minus [1,4] gives updateInf(5), and minus
	 * [7,20] gives updateSup(6). A range strictly inside is removed value by value only when the
	 * variable reports an enumerated domain; otherwise false.
	 */
	public boolean removeInterval(int x, int y, int idx) throws ContradictionException {
		if (x <= this.getInf()) {
			return this.updateInf(y+1,idx);
		} else if (this.getSup() <= y) {
			return this.updateSup(x-1,idx);
		} else {
			// Here, this.getInf() < x <= y < this.getSup()
			if(this.variable.hasEnumeratedDomain()) {
		        boolean hasBeenModified = false;
		        for (int i=x; i<=y; i++) {
					if ( this.removeVal(i, idx) ) {
						hasBeenModified = true;
					}
				}
		        return hasBeenModified;
		    }
		}
		return false;
	}
	
	/**
	 * The instantiation event carries idx; the result is false, with no event, if the variable
	 * already holds x.
	 */
	public boolean instantiate(int x, int idx) throws ContradictionException {
		if (_instantiate(x, idx)) {
			if(logger.isLoggable(Level.FINEST)) logger.finest("INST("+toString()+"): "+x);
	        this.problem.getPropagationEngine().postInstInt(this.variable, idx);
	        return true;
	    }
	    return false;
	}
	
	
	
	/**
	 * x is the value and idx the constraint index; -1 charges the failure to the problem.
	 */
	protected boolean _instantiate(final int x, final int idx) throws ContradictionException {
        // Asking an instantiated variable for another value fails; asking for its own value does
        // nothing.
        if (this.variable.isInstantiated()) {
            if (this.variable.getVal() != x) {
            	if(idx == -1) {
            		throw new ContradictionException(this.problem);
            	} else {
            		throw new ContradictionException(this.variable.getConstraint(idx));
            	}
            }
            return false;
        }
        // An x outside the bounds fails, e.g. 7 on 3..6; inside the bounds, the contains check
        // decides.
        if ( x >= this.getInf()
             && x <= this.getSup() ) {
        	if(this.contains(x)) {
	            this.restrict(x);
	            this.updateSup(x);
	            this.updateInf(x);
	            this.variable.value.set(x);
	            return true;
        	}
        	if(idx == -1) {
                throw new ContradictionException(this.problem);
            } else {
                throw new ContradictionException(this.variable.getConstraint(idx));
            }
        }
        if(idx == -1) {
            throw new ContradictionException(this.problem);
        } else {
            throw new ContradictionException(this.variable.getConstraint(idx));
        }
    }
	
	/**
	 * False when x does not exceed inf; a contradiction when x passes sup, since the interval
	 * would be empty.
	 */
	protected boolean _updateInf(final int x, final int idx) throws ContradictionException {
        if (x > this.getInf()) {
            if (x > this.getSup()) {
            	if(idx == -1) {
                    throw new ContradictionException(this.problem);
                } else {
                    throw new ContradictionException(this.variable.getConstraint(idx));
                }
            }
            this.updateInf(x);
            return true;
        }
        return false;
    }
	
	/**
	 * Mirror for sup: false when x is not below sup, a contradiction when it drops under inf.
	 */
	protected boolean _updateSup(final int x, final int idx) throws ContradictionException {
        if (x < this.getSup()) {
            if (x < this.getInf()) {
            	if(idx == -1) {
                    throw new ContradictionException(this.problem);
                } else {
                    throw new ContradictionException(this.variable.getConstraint(idx));
                }
            }
            this.updateSup(x);
            return true;
        }
        return false;
    }
	
	/**
	 * No range test is needed: only an x equal to inf or sup changes anything, by moving that
	 * bound one step inward, with instantiation through the base one-argument _instantiate if one
	 * value is left. Any other x, inside or outside, returns false, since an interval cannot drop
	 * an interior value.
	 */
	protected boolean _removeVal(final int x, final int idx)throws ContradictionException {
        int inf = this.getInf();
        int sup = this.getSup();
        if (x == inf) {
        	this._updateInf(x + 1, idx);
            if (this.getInf() == sup) {
                this._instantiate(sup);
            }
            return true;
        }
        if (x == sup) {
            this._updateSup(x - 1, idx);
            if (this.getSup() == inf) {
                this._instantiate(inf);
            }
            return true;
        }
        return false;
    }
	
}

/*
 * Bit-set integer domain whose changes carry the index of the constraint that caused them, so
 * posted propagation events and any ContradictionException name that constraint, or the problem
 * when the index is -1. Each public method changes the domain through an underscore helper and
 * then posts a matching event; a change that leaves one value posts an instantiation instead of a
 * bound update.
 */
package galneren.domwdeg.domwdegMAC;

import choco.ContradictionException;
import choco.integer.var.BitSetIntDomain;
import choco.integer.var.IntDomainVarImpl;

import java.util.logging.Level;

public class DWDBitSetIntDomain extends BitSetIntDomain {
	public DWDBitSetIntDomain(IntDomainVarImpl var, int inf, int sup) {
		super(var, inf, sup);
	}

	public DWDBitSetIntDomain(IntDomainVarImpl var, int[] values) {
		super(var, values);
	}
	
	/**
	 * True only when sup moved; idx is kept for the event only if sup landed exactly on x, else -1
	 * is posted. Example: with inf 2 and sup 9, updateSup(2, 3) leaves one value, so
	 * instantiate(2, 3) posts the instantiation with 3 instead of postUpdateSup.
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
	 * Mirror of updateSup for the lower bound: false when x is not above inf, and an instantiation
	 * rather than an inf event when inf reaches sup.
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
	 * Only an interior removal keeps idx in its event; a removed bound is reported with -1. On
	 * {4,5,7,9}, removing 7 posts postRemoveVal(var, 7, idx), and removing 4 leaves x below the
	 * new inf, so postUpdateInf gets -1. On {4,5}, removing 4 leaves one value and posts
	 * postInstInt.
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
	 * Removal used to refute a search branch, reached from DWDIntVarImpl.searchRemVal with idx -1.
	 * It goes through the base one-argument _removeVal instead of the override below, then picks
	 * the event as removeVal does.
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
	 * A range reaching inf becomes updateInf(y+1), so 1..10 minus [0,3] gives updateInf(4); one
	 * reaching sup becomes updateSup(x-1), so minus [8,12] gives updateSup(7). A range wholly
	 * below inf asks for an inf not above the current one, which changes nothing and returns
	 * false.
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
	 * Unlike removeVal, the instantiation event carries idx itself; false with no event when the
	 * variable already holds x.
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
	 * x is the value and idx the constraint index, as in the public methods. -1
	 * means no constraint, so the contradiction is charged to the problem.
	 */
	protected boolean _instantiate(final int x, final int idx) throws ContradictionException {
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
        // x must be within the bounds and present: on {1,3,5}, 3 is accepted, 2 fails as a hole
        // and 7 as out of range.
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
	 * With inf 2 and sup 6: x 2 returns false, x 7 would empty the domain and throws, x 4 raises
	 * inf and returns true.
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
	 * Values outside [inf, sup] are already absent, so false. A removed bound becomes a one-step
	 * bound move with idx passed on, then instantiation if one value remains; interior values go
	 * to the base remove, whose result is returned.
	 */
	protected boolean _removeVal(final int x, final int idx)throws ContradictionException {
        int inf = this.getInf();
        int sup = this.getSup();
        if ( inf <= x 
             && x <= sup ) {
            if (x == inf) {
                this._updateInf(x + 1, idx);
                if (this.getInf() == sup) {
                    this._instantiate(sup, idx);
                }
                return true;
            }
            if (x == sup) {
                this._updateSup(x - 1, idx);
                if (this.getSup() == inf) {
                    this._instantiate(inf, idx);
                }
                return true;
            }
            return remove(x);
        }
        return false;
    }
	
}

/*
 * Weighted-degree counter of a constraint: incWdeg raises it, getWdeg reads it.
 */
package galneren.domwdeg;

public interface DWDPlugin {

    public void incWdeg() ;

    public int getWdeg();
}

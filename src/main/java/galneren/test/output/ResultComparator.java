/*
 * Orders ResultInstance objects ascending by one numeric statistic, selected by the criterion
 * number 1 to 5 used in getCriteria.
 */
package galneren.test.output;

import java.util.Comparator;

public class ResultComparator implements Comparator {
	protected int criteria;
	
	
	public ResultComparator(int cr) {
		criteria = cr;
	}
	
	@Override
    public int compare(Object a, Object b) {
    	double x = ((ResultInstance)a).getCriteria(criteria);
    	double y = ((ResultInstance)b).getCriteria(criteria);
    	if ( x < y )
    		return -1;
    	if ( x == y )
    		return 0;
    	return 1;
    }
}

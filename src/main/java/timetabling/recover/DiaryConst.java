/*
 * Shared constants: five weekday labels and nine hours per day.
 */
package timetabling.recover;

/**
 * Constants
 */
public interface DiaryConst {
	public static final String days[] = {"Mon","Tues","Wed","Thur","Fri"};
	public final int nbHour = 9;
}

package galneren.test.advanced.tablemaker;

/**
 * A simple text output mechanism without java depencency
 *
 */
public interface SimpleOutput {
	/**
	 * Receives one line of display text per call.
	 */
	public void addMessage(String msg);
}

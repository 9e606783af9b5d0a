/*
 * Write accepts a title and a message and does nothing with them.
 */
package common.tools;

public class MyLog {

	public static void Write(String title, String msg) {
	}

}

/*
 * Shared static settings: the server URL, map option and marker sizes for phone and tablet, and ad
 * spacing.
 */
package common.tools;

public class Constants {
	public static String commonUrl = "https://server.example/app/index.php";

	// Param Map
	public static int optionSize = 12;
	public static int optionSizeTablet = 3;
	public static int markerSize = 120;
	public static int markerSize_tablette = 70;
	
	public static int numberOfAds = 5;

}

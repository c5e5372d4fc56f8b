/*
 * Converts text to and from uppercase hex, two digits per character, for the Hex checkbox.
 */
package ralronex.app.android;

/**
 * Hex conversions for the text boxes: each character (0 to 255) is two hex digits.
 */
public class myutility {

	public static String convertStringToHex(String str) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			hex.append(String.format("%02X", (int) str.charAt(i)));
		}
		return hex.toString();
	}

	public static String convertHexToString(String hex) {
		StringBuilder str = new StringBuilder();
		// An odd last digit is skipped; "414243" gives "ABC".
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			str.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return str.toString();
	}
}

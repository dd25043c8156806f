package jp.co.renrevan.device.helper;

public class UsbUtil {

	/**
	 * Two hex digits, e.g. (byte) 0x0A gives "0a" and (byte) -1 gives "ff".
	 */
	public static String toHexString(byte b) {
		return String.format("%02x", b & 0xFF);
	}
}

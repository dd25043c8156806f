/*
 * Holds the USB identifiers and device state flags that the app's screens share, plus two helpers:
 * byte-to-hex formatting and a JAN-13 check-digit test. The public static flags such as
 * readyForScanning are read by the search and members screens to decide whether the measurement
 * screen can be opened. The check-digit method prints each step of its sum to standard output as
 * it goes.
 */
package jp.co.renrevan.device.helper;

import java.util.LinkedList;
import java.util.List;

/**
* @desc : Helper class for kinetic device 
* 
*/
public class KineticDeviceHelper {

	public static final int VENDORID = 8137;
	public static final int PRODUCTID = 11;
	public static final int SENSOR_MAX_USE = 5000; 
	/**
	 * The int values are narrowed to short; both lie within the short range, so the narrowed
	 * constants keep the same numbers.
	 */
	public static final short VENDOR_ID = (short) VENDORID;
	public static final short PRODUCT_ID = (short) PRODUCTID;
    /**
     * Read by the search and members screens to decide whether measurement can start; it stays
     * false until other code sets it.
     */
    public static boolean readyForScanning = false;
    public static String DEVICE_SERIAL = "";
    public static String SENSOR_SERIAL = "";
    public static boolean isSensorMax = false;
	
    
    /**
     * Weight for the digits at zero-based indexes 1, 3, 5, 7, 9 and 11.
     */
    private static int FIXED_MULTIPLIER =3; 
    
    public static int JAN13_LENGTH = 13 ;
        
	/**
	 * Lookup table indexed by a 4-bit value from 0 to 15, giving its uppercase hex character.
	 */
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	
    /**
     * Turns each byte into two uppercase hex characters, high nibble first, so the result is
     * always twice the array length; an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and gives "FF"
            // instead of a negative table index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
	/**
	 * Checks the 13th character against the check digit computed from the first twelve. Needs at
	 * least 13 characters that parseInt can read as digits; shorter input throws
	 * IndexOutOfBoundsException, a non-digit throws NumberFormatException, and anything after
	 * index 12 is ignored. Example: for "4901234567894", indexes 1,3,...,11 sum to 34, times 3 is
	 * 102, and indexes 0,2,...,10 sum to 24, so the total is 126, the last digit is 6, the check
	 * digit is 10-6=4, and it matches the final 4, so the result is true.
	 */
	public static boolean isValidJAN13Code(String serial)
	{
		char[] digits = serial.toCharArray();
		List<Character> items = new LinkedList<Character>();
		items.clear();
		
		for (char d : digits) items.add(d);
		
		
		String evenPos = items.get(1) + " " +
                        items.get(3) + " " +
                        items.get(5) + " " +                                 
                        items.get(7) + " " +
                        items.get(9) + " " +
                        items.get(11);
		System.out.println("Digits at even positions: " + evenPos);
		

		
		int totalAtEvenPosition = Integer.parseInt(items.get(1).toString()) + 
                                Integer.parseInt(items.get(3).toString()) +
                                Integer.parseInt(items.get(5).toString()) +
                                Integer.parseInt(items.get(7).toString()) +
                                Integer.parseInt(items.get(9).toString()) +
                                Integer.parseInt(items.get(11).toString());
		
		System.out.println("Total on Even Positions:  " + totalAtEvenPosition);
		System.out.println();
		
		
		String oddPos = items.get(0) + " " +
                        items.get(2) + " " +      
                        items.get(4) + " " +
                        items.get(6) + " " +
                        items.get(8) + " " +
                        items.get(10);
		
	    System.out.println("Digits at odd position" + oddPos);
	    
	    
	    int totalAtOddPosition = Integer.parseInt(items.get(0).toString()) + 
                            Integer.parseInt(items.get(2).toString()) +
                            Integer.parseInt(items.get(4).toString()) +
                            Integer.parseInt(items.get(6).toString()) +
                            Integer.parseInt(items.get(8).toString()) +
                            Integer.parseInt(items.get(10).toString());
	    
	   
	    System.out.println("Total on Odd Positions:  " + totalAtOddPosition);
	    System.out.println();
	    System.out.println("########################");
	     
	    int totalEvenOddPos = (FIXED_MULTIPLIER * totalAtEvenPosition) + totalAtOddPosition;   
         
        System.out.println("Computation: (" + totalAtEvenPosition +" * " + FIXED_MULTIPLIER + ") + " + 
                                              totalAtOddPosition + " = " +   totalEvenOddPos); 
       
        System.out.println();
  
		int lastDigit =  totalEvenOddPos % 10;
		System.out.println("Last Digit " + lastDigit);
		
		int checkDigit = 10  - lastDigit;
		
		System.out.println("JAN-13: 10-" + lastDigit + " = " + checkDigit);
		
		System.out.println("FINAL JAN-13 CODE: " +  items.toString()
				              .replace(",", "")
                              .replace(" ", "")
						      .replace("[", "")
						      .replace("]", "") + "|" + checkDigit);
		
		
		// A total ending in 0 gives 10 above, which is not a single digit, so the check digit
		// becomes 0.
		if (lastDigit == 0)
			checkDigit = 0;
		
		int givenCheckDigit = Integer.parseInt(items.get(12).toString());
		
		return (checkDigit == givenCheckDigit) ? true : false;
    	
    }
	

}

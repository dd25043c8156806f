/*
 * Checks whether a string parses as a double, returning false instead of throwing on unparseable
 * text.
 */
package jp.co.renrevan.commons;

public class Utilities {
    public static boolean isNumeric(String str)  {  
      boolean ret = false;
      try  {  
        Double.parseDouble(str);
        ret = true;
      }  
      catch(NumberFormatException e)  {  
          ret = false;
      }
      return ret;  
    }
}

/*
 * Shows one value from a HumanParts subject in a TextView. The constructor subscribes to the given
 * Observable. Each notification makes update copy getHEADLEFT into the field, and display then
 * logs that value and writes it to the view.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class HeadLeft implements Observer, DisplayData{
	
    private String headLeft;
    Observable observable;
    TextView mainHeadLeft;

    public HeadLeft(Observable obs, TextView head_left) {
        observable = obs;
        mainHeadLeft = head_left;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + headLeft);   
        
        mainHeadLeft.setText(headLeft);

    }

    @Override
	public void update(Observable ob, Object arg1) {
    	
        // Notifications from any other Observable are ignored, and arg1 is not read because
        // HumanParts passes no argument.
        if (ob instanceof HumanParts) {
        	
            HumanParts hp = (HumanParts) ob;
            headLeft = hp.getHEADLEFT();   
            display();      
            
        }
    }
}

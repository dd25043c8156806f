/*
 * Keeps a TextView in step with HumanParts through the Observer callback. Construction registers
 * the instance with obs, so obs must not be null. After that, every broadcast pulls getHEADRIGHT
 * into the field and repaints the view through display.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class HeadRight implements Observer, DisplayData{
	
    private String headRight;
    Observable observable;
    TextView mainHeadRight;

    public HeadRight(Observable obs, TextView head_right) {
        observable = obs;
        mainHeadRight = head_right;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + headRight);   
        
        mainHeadRight.setText(headRight);        
        
    }

    @Override
	public void update(Observable ob, Object arg1) {
        // The type check guards the cast, so an Observable other than HumanParts leaves the field
        // and the view untouched.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            headRight = hp.getHEADRIGHT();           
            display();
        }
    }
}

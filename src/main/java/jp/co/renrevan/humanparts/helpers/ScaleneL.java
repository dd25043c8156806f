/*
 * Copies the left middle scalene value from HumanParts into a TextView. Registration in the
 * constructor makes each later setMeasurements call reach update, which stores getMidScaleneLeft
 * and calls display to log and show it.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class ScaleneL implements Observer, DisplayData{
	
    private String ScaleneL;
    Observable observable;
    TextView mainScaleneL;

    public ScaleneL(Observable obs, TextView scalenel) {
        observable = obs;
        mainScaleneL = scalenel;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + ScaleneL); 
        
        mainScaleneL.setText(ScaleneL);
        
    }

    @Override
	public void update(Observable ob, Object arg1) {
        // The value is refreshed only when the sender is a HumanParts instance, and arg1 goes
        // unused.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            ScaleneL = hp.getMidScaleneLeft();        
            display();
        }
    }

}

/*
 * Displays the left patellar ligament measurement. Construction attaches the instance to obs.
 * Every notification from HumanParts stores getPatellarLigamentLeft in the private field and calls
 * display, which prints the new value and sets it on the TextView passed in.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class PatellarLigamentL implements Observer, DisplayData{
	
    private String pattelarLigamentL;
    Observable observable;
    TextView mainpattelarLigamentL;

    public PatellarLigamentL(Observable obs, TextView patellarligamentl) {
        observable = obs;
        mainpattelarLigamentL = patellarligamentl;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + pattelarLigamentL); 
        
        mainpattelarLigamentL.setText(pattelarLigamentL);
        
    }

    @Override
	public void update(Observable ob, Object arg1) {
        // Without this check a foreign Observable would cause a ClassCastException, so such
        // notifications are skipped.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            pattelarLigamentL = hp.getPatellarLigamentLeft();               
            display();
        }
    }

}

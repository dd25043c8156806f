/*
 * Reflects the left side chest measurement in a TextView. Subscribing happens in the constructor.
 * Every notification from HumanParts reads getSideChestLeft into the field, and display echoes it
 * to standard output and applies it to the view.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class SideChestL implements Observer, DisplayData{
	
    private String SideChestL;
    Observable observable;
    TextView mainSideChestL;

    public SideChestL(Observable obs, TextView sidechestl) {
        observable = obs;
        mainSideChestL = sidechestl;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + SideChestL);   
        
        mainSideChestL.setText(SideChestL);
        
    }

    @Override
	public void update(Observable ob, Object arg1) {
        // A non-HumanParts sender is ignored, so neither the field nor the text changes.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            SideChestL = hp.getSideChestLeft();       
            display();
        }
    }

}

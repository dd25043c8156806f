/*
 * Shows the right side chest value from HumanParts in the TextView given at construction, where
 * the instance also registers as an observer. update caches getSideChestRight, and display logs
 * the value and writes it to the view.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class SideChestR implements Observer, DisplayData{
	
    private String SideChestR;
    Observable observable;
    TextView mainSideChestR;

    public SideChestR(Observable obs, TextView sidechestr) {
        observable = obs;
        mainSideChestR = sidechestr;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + SideChestR);    
        
        mainSideChestR.setText(SideChestR);
        
   
    }

    @Override
	public void update(Observable ob, Object arg1) {
        // The cast is taken only after this type check, so notifications from other subjects pass
        // through without effect.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            SideChestR = hp.getSideChestRight();  
           
            display();
            
        }
    }

}

/*
 * Mirrors the right medial malleolus reading into a TextView. Subscription happens once, in the
 * constructor. Later notifications from HumanParts copy getMedialMalleolusBRight into the field,
 * and display then prints the value and pushes it to the view.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class MalleolusBackR implements Observer, DisplayData{
	
    private String MalleolusBackR;
    Observable observable;
    TextView mainMalleolusBackR;

    public MalleolusBackR(Observable obs, TextView malleolusbackr) {
        observable = obs;
        mainMalleolusBackR = malleolusbackr;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + MalleolusBackR); 
        
        mainMalleolusBackR.setText(MalleolusBackR);
        
   
    }

    @Override
	public void update(Observable ob, Object arg1) {
        // Only HumanParts subjects are handled. The update argument is null for those, so the
        // value is pulled through the getter instead.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            MalleolusBackR = hp.getMedialMalleolusBRight();                        
            display();
        }
    }

}

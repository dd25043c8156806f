/*
 * Binds the left medial malleolus value of a HumanParts subject to a TextView. The constructor
 * stores the view and adds itself as an observer. When setMeasurements fires, update reads
 * getMedialMalleolusBLeft into the field and display logs it to standard output before setting the
 * text.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class MalleolusBackL implements Observer, DisplayData{
	
    private String MalleolusBackL;
    Observable observable;
    TextView mainMalleolusBackL;

    public MalleolusBackL(Observable obs, TextView malleolusbackl) {
        observable = obs;
        mainMalleolusBackL = malleolusbackl;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + MalleolusBackL); 
        
        mainMalleolusBackL.setText(MalleolusBackL);
    	
   
    }

    @Override
	public void update(Observable ob, Object arg1) {
        // The instanceof test keeps the cast from failing when this observer is also registered on
        // an unrelated Observable.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            MalleolusBackL = hp.getMedialMalleolusBLeft();            
            display();
        }
    }

}

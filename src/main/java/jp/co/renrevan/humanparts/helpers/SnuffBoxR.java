/*
 * Presents the right snuff box reading in a TextView. Registration with obs happens in the
 * constructor. After each HumanParts notification, update stores getSnuffBoxRight and display
 * prints it and writes it to the view.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class SnuffBoxR implements Observer, DisplayData{
	
    private String SnuffBoxR;
    Observable observable;
    TextView mainSnuffBoxR;

    public SnuffBoxR(Observable obs, TextView snuffboxr) {
        observable = obs;
        mainSnuffBoxR = snuffboxr;
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + SnuffBoxR);  
        
        mainSnuffBoxR.setText(SnuffBoxR);

    }

    @Override
	public void update(Observable ob, Object arg1) {
        // Other Observable senders are ignored, so the cast inside this branch cannot fail.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            SnuffBoxR = hp.getSnuffBoxRight();      
            
            display();
        }
    }

}

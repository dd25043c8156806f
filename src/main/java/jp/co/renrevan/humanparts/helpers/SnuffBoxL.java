/*
 * Ties the left snuff box measurement to a TextView. The constructor subscribes to obs. Each
 * broadcast from HumanParts leads update to copy getSnuffBoxLeft into the field and call display,
 * which logs and then sets the text.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class SnuffBoxL implements Observer, DisplayData{
	
    private String SnuffBoxL;
    Observable observable;
    TextView mainSnuffBoxL;

    public SnuffBoxL(Observable obs, TextView snuffboxl) {
        observable = obs;
        mainSnuffBoxL = snuffboxl;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + SnuffBoxL);  
        
        mainSnuffBoxL.setText(SnuffBoxL);
        
   
    }

    @Override
	public void update(Observable ob, Object arg1) {
        // Only HumanParts notifications are acted on, and the payload argument is not consulted.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            SnuffBoxL = hp.getSnuffBoxLeft();                 
            display();
        }
    }

}

/*
 * Displays the right patellar ligament measurement. The constructor registers with obs before any
 * update can arrive. Each HumanParts notification then caches getPatellarLigamentRight and display
 * writes it to the log and to the TextView.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class PatellarLigamentR implements Observer, DisplayData{
	
    private String pattelarLigamentR;
    Observable observable;
    TextView mainpattelarLigamentR;

    public PatellarLigamentR(Observable obs, TextView patellarligamentr) {
        observable = obs;
        mainpattelarLigamentR = patellarligamentr;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + pattelarLigamentR); 
        
        mainpattelarLigamentR.setText(pattelarLigamentR);
        
    }

    @Override
	public void update(Observable ob, Object arg1) {
        // Notifications from other subject types do nothing, so the view keeps its previous text.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            pattelarLigamentR = hp.getPatellarLigamentRight();      
            display();
        }
    }

}

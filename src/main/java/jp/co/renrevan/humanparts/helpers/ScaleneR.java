/*
 * Keeps a TextView showing the right middle scalene value. The constructor adds this observer to
 * obs. On each notification, update fetches getMidScaleneRight into the field, and display prints
 * it and then sets the view's text.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class ScaleneR implements Observer, DisplayData{
	
    private String ScaleneR;
    Observable observable;
    TextView mainScaleneR;

    public ScaleneR(Observable obs, TextView scaler) {
        observable = obs;
        mainScaleneR = scaler;          
        observable.addObserver(this);
    }

    @Override
	public void display()  {
        
        System.out.println("Changing value to:" + ScaleneR);  
        
        mainScaleneR.setText(ScaleneR);

        
    }

    @Override
	public void update(Observable ob, Object arg1) {
        // Skipping other Observable types avoids a failed cast, and the HumanParts argument is
        // always null here.
        if (ob instanceof HumanParts) {
            HumanParts hp = (HumanParts) ob;
            ScaleneR = hp.getMidScaleneRight();                   
            display();
        }
    }

}

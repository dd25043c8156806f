/*
 * Holds the latest set of left and right measurement strings and broadcasts each new set to
 * registered observers through java.util.Observable. setMeasurements stores all ten values and
 * then calls measurementsChanged, which marks the object changed and notifies. Each observer's
 * update then reads back its own value through a getter. Observers get a null argument, so they
 * must read their state from this object.
 */
package jp.co.renrevan.humanparts.helpers;

import android.widget.TextView;

import java.util.Observable;

public class HumanParts extends Observable{

    public static String sports_id="";

    public static String middle_scalene_muscle_r="";
    public static String middle_scalene_muscle_l="";
    public static String side_chest_r="";
    public static String side_chest_l="";

    public static String snuff_box_r="";
    public static String snuff_box_l="";
    public static String patellar_ligament_r="";
    public static String patellar_ligament_l="";

    public static String medial_malleolus_back_r="";
    public static String medial_malleolus_back_l="";

    private String HEADLEFT;
    private String HEADRIGHT;
    private String HANDLEFT;
    private String HANDRIGHT;
    private String FOOTLEFT;
    private String FOOTRIGHT;

    private String mid_ScaleneR;
    private String mid_ScaleneL;
    private String side_ChestR;
    private String side_ChestL;
    private String snuff_BoxR;
    private String snuff_BoxL;
    private String patellar_LigamentR;
    private String patellar_LigamentL;
    private String medial_MalleolusBR;
    private String medial_MalleolusBL;

    public void measurementsChanged() {
        // Without setChanged, notifyObservers returns without calling anyone, and Observable
        // clears the flag again once it has notified.
        setChanged();
        // Observers run synchronously on the caller's thread, so the observer classes that call
        // TextView.setText need this to be reached from the Android main thread.
        notifyObservers();
    }

    /**
     * Parameters map one to one, in order, onto the right and left fields. All ten are replaced
     * even when unchanged, and every observer is notified once per call.
     */
    public void setMeasurements(String middle_scalene_muscle_r_temp, String middle_scalene_muscle_l_temp, String side_chest_r_temp, String side_chest_l_temp, String snuff_box_r_temp, String snuff_box_l_temp, String patellar_ligament_r, String patellar_ligament_l, String medial_malleolus_back_r, String medial_malleolus_back_l) {

        mid_ScaleneR = middle_scalene_muscle_r_temp;
        mid_ScaleneL = middle_scalene_muscle_l_temp;
        side_ChestR = side_chest_r_temp;
        side_ChestL = side_chest_l_temp;
        snuff_BoxR = snuff_box_r_temp;
        snuff_BoxL = snuff_box_l_temp;
        patellar_LigamentR = patellar_ligament_r;
        patellar_LigamentL = patellar_ligament_l;
        medial_MalleolusBR = medial_malleolus_back_r;
        medial_MalleolusBL = medial_malleolus_back_l;

        measurementsChanged();
    }

    /**
     * Enables the given view without touching this object's state or notifying observers.
     */
    public void setEnabled(TextView tv){
        tv.setEnabled(true);
    }

    public String getHEADLEFT(){
        return HEADLEFT;
    }
    public String getHEADRIGHT(){
        return HEADRIGHT;
    }
    public String getHANDLEFT(){
        return HANDLEFT;
    }
    public String getHANDRIGHT(){
        return HANDRIGHT;
    }
    public String getFOOTLEFT(){
        return FOOTLEFT;
    }
    public String getFOOTRIGHT(){
        return FOOTRIGHT;
    }
    /**
     * These getters return the values from the last setMeasurements call, or null before the first
     * one.
     */
    public String getMidScaleneRight(){
        return mid_ScaleneR;
    }
    public String getMidScaleneLeft(){
        return mid_ScaleneL;
    }
    public String getSideChestRight(){
        return side_ChestR;
    }
    public String getSideChestLeft(){
        return side_ChestL;
    }
    public String getSnuffBoxRight(){
        return snuff_BoxR;
    }
    public String getSnuffBoxLeft(){
        return snuff_BoxL;
    }
    public String getPatellarLigamentRight(){
        return patellar_LigamentR;
    }
    public String getPatellarLigamentLeft(){
        return patellar_LigamentL;
    }
    public String getMedialMalleolusBRight(){
        return medial_MalleolusBR;
    }
    public String getMedialMalleolusBLeft(){
        return medial_MalleolusBL;
    }

}

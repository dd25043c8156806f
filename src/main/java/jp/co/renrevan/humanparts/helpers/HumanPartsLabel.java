/*
 * Integer codes for body parts. The head, hand and foot sides take 1 to 6, while each other region
 * gets its own block of hundreds, with right at the block base and left one above it.
 */
package jp.co.renrevan.humanparts.helpers;

public class HumanPartsLabel {
	public static final int HEAD_LEFT=1;
	public static final int HEAD_RIGHT=2;
	public static final int HAND_LEFT=3;
	public static final int HAND_RIGHT=4;
	public static final int FOOT_LEFT=5;
	public static final int FOOT_RIGHT=6;	
	public static final int MIDDLE_SCALENE_MUSCLE_R=100;		
	public static final int MIDDLE_SCALENE_MUSCLE_L=101;	

				
	public static final int SIDE_CHEST_R=200;	
	public static final int SIDE_CHEST_L=201;		

	
	public static final int SNUFF_BOX_R=300;	
	public static final int SNUFF_BOX_L=301;	

	public static final int PATTELLAR_LIGAMENT_R=400;
	/**
	 * For example, PATTELLAR_LIGAMENT_L is block 400 plus 1 for the left side.
	 */
	public static final int PATTELLAR_LIGAMENT_L=401;	

	public static final int MEDIAL_MALLEOLUS_BACK_R=500;	
	public static final int MEDIAL_MALLEOLUS_BACK_L=501;

}

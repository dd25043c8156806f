/*
 * Contract for observers that write their latest cached value into a view.
 */
package jp.co.renrevan.humanparts.helpers;

public interface DisplayData {
	public void display();
}

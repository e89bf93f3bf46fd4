/*
 * Hook base class with empty defaults, called when a controller attaches, records or stops.
 */
package jp.co.bratavia.bu01a.hardware.bicycle;

public abstract class BicycleControlDelegate {
	public void controlOnRecord(BicycleController controller) { }
	public void stop(BicycleController controller) { }
	public void didAttachController(BicycleController controller) { }
}

/* Stand-in for the SMS verification service's callback type (cn.smssdk): see SMSSDK. */
package cn.smssdk;

public abstract class EventHandler {

	public abstract void afterEvent(int event, int result, Object data);
}

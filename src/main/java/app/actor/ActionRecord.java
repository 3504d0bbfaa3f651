/*
 * Plain data holder for one action entry: a type byte, three ints and an active flag, set together
 * by the constructor.
 */
package app.actor;

public final class ActionRecord {
	public byte type = 0;
	public int value = 0;
	public int duration = 0;
	public int param = 0;
	public boolean active = false;

	public ActionRecord(byte type, int value, int duration, int param, boolean active) {
		this.type = type;
		this.value = value;
		this.duration = duration;
		this.param = param;
		this.active = active;
	}
}

package co.valvilio.core.async;

public interface ISynchronized {
	void doWait(long time);

	void doWait();

	void doNotify();
}

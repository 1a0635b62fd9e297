package co.valvilio.core.async;

public enum QueueState {
	CREATED, STARTING, RUNNING, STOPPED
}

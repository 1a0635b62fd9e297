package co.valvilio.core.util;

public enum Status {
	Initialize, Pending, Running, FinishedSuccessfully, FinishedWithError
}

package co.valvilio.core.util;

public interface ISizable {
	int sizeOf();
}

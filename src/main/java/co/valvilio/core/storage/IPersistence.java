package co.valvilio.core.storage;

import co.valvilio.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface IPersistence<T> {
    void save(T object) throws IOException, SerializeException;

    T read() throws FileNotFoundException, SerializeException;
}

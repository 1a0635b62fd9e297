package co.valvilio.core.storage;

import co.valvilio.core.io.SecuredFile;
import co.valvilio.core.util.SerializeException;
import co.valvilio.core.util.SerializeUtility;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Keeps one object serialized and encrypted in a SecuredFile. */
public class SecuredFilePersistence<T> implements IPersistence<T> {
    private final SecuredFile file;
    private final SerializeUtility<T> serializer = new SerializeUtility<T>();

    public SecuredFilePersistence(String path, String key) {
        file = new SecuredFile(path, key);
    }

    @Override
    public void save(T object) throws IOException, SerializeException {
        byte[] bytes = serializer.toBytes(object);
        file.save(bytes, 0, bytes.length);
    }

    @Override
    public T read() throws FileNotFoundException, SerializeException {
        return serializer.fromBytes(file.readBytes());
    }
}

package co.valvilio.core.storage;

public interface ISharedPreferences {
    void putString(String key, String value);

    void putInt(String key, Integer value);

    void putBoolean(String key, Boolean value);

    void putLong(String key, Long value);

    void putDouble(String key, Double value);

    boolean containsKey(String key);

    void removeValue(String key);

    String getString(String key, String defaultValue);

    Integer getInt(String key, Integer defaultValue);

    Boolean getBoolean(String key, Boolean defaultValue);

    Long getLong(String key, Long defaultValue);

    Double getDouble(String key, Double defaultValue);

    void clear();
}

package co.valvilio.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.Exceptions.SecurePreferencesException;
import co.valvilio.core.log.Logger;
import co.valvilio.core.security.ISecureUtility;
import co.valvilio.core.security.SecureUtility;

public class SecuredPreferences implements ISharedPreferences {

    private final SharedPreferences mPreferences;
    private final ISecureUtility secureUtility;
    private final boolean encryptionEnabled;

    public SecuredPreferences(Context context, String preferenceName, ISecureUtility secureUtility, boolean useEncryption) {
        if(context == null || secureUtility == null || preferenceName == null) {
            throw new SecurePreferencesException(decodeString(0, 14, '\u6eff').intern());
        }
        this.mPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.secureUtility = secureUtility;
        encryptionEnabled = useEncryption;
    }

    public SecuredPreferences(SharedPreferences preferences, SecureUtility secureUtility, boolean useEncryption) {
        this.mPreferences = preferences;
        this.secureUtility = secureUtility;
        encryptionEnabled = useEncryption;
    }

    @Override
    public void putString(String key, String value) throws NullPointerException {
        decodeString(14, 31, '\ueeb7').intern();
        if(value == null) {
            throw new NullPointerException(decodeString(45, 22, '\u0000').intern());
        }
        if(encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        putEncrypted(key, value);

    }

    @Override
    public void putInt(String key, Integer value) throws NullPointerException {
        decodeString(67, 34, '\ua256').intern();
        if(value == null) {
            throw new NullPointerException(decodeString(45, 22, '\u0000').intern());
        }
        if(encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        putEncrypted(key, String.valueOf(value));
    }

    @Override
    public void putBoolean(String key, Boolean value) throws NullPointerException {
        decodeString(101, 38, '\u0000').intern();
        if(value == null) {
            throw new NullPointerException(decodeString(45, 22, '\u0000').intern());
        }
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        putEncrypted(key, String.valueOf(value));
    }

    @Override
    public void putLong(String key, Long value) throws NullPointerException {
        decodeString(139, 35, '\u0000').intern();
        if(value == null) {
            throw new NullPointerException(decodeString(45, 22, '\u0000').intern());
        }
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        putEncrypted(key, String.valueOf(value));
    }

    @Override
    public void putDouble(String key, Double value) throws NullPointerException {
        decodeString(174, 37, '\u0000').intern();
        if(value == null) {
            throw new NullPointerException(decodeString(45, 22, '\u0000').intern());
        }
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        putEncrypted(key, String.valueOf(value));
    }

    @Override
    public boolean containsKey(String key) {
        String safeKey = encryptionEnabled ? secureUtility.encrypt(key) : key;
        return mPreferences.contains(safeKey);
    }

    @Override
    public void removeValue(String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        String safeKey = encryptionEnabled ? secureUtility.encrypt(key) : key;
        editor.remove(safeKey).commit();
    }

    @Override
    public String getString(String key, String defaultValue) throws SecurePreferencesException {
        decodeString(211, 37, '\u0000').intern();
        String choice = key;
        if (encryptionEnabled) {
            choice = secureUtility.encrypt(key);
        }
        if (!mPreferences.contains(choice)) {
            return defaultValue;
        } else {
            String decryptedStr;
            String encryptedStr = mPreferences.getString(choice, defaultValue);
            try {
                 decryptedStr = secureUtility.decrypt(encryptedStr);
            }catch (SecurePreferencesException ex) {
                CaughtExceptionManager.handleException(ex);
                decodeString(248, 27, '\u6581').intern();
                throw ex;
            }catch (NullPointerException ex) {
                CaughtExceptionManager.handleException(ex);
                decodeString(248, 27, '\u6581').intern();
                throw ex;
            }catch (Throwable ex) {
                CaughtExceptionManager.handleException(ex);
                decodeString(248, 27, '\u6581').intern();
                 return defaultValue;
            }
            return decryptedStr;
        }
    }

    @Override
    public Integer getInt(String key, Integer defaultValue) throws SecurePreferencesException {
        decodeString(275, 34, '\u0000').intern();
        String choice = key;
        if(encryptionEnabled) {
            choice = secureUtility.encrypt(key);
        }
        if(!mPreferences.contains(choice)) {
            return defaultValue;
        }
        String encryptedStr = mPreferences.getString(choice, String.valueOf(defaultValue));
        try {
           Integer value = Integer.valueOf(secureUtility.decrypt(encryptedStr));
           return value;
        } catch(SecurePreferencesException ex) {
            CaughtExceptionManager.handleException(ex);
            decodeString(309, 24, '\u533e').intern();
            throw ex;
        }
        catch(NullPointerException ex){
            CaughtExceptionManager.handleException(ex);
            decodeString(309, 24, '\u533e').intern();
            throw ex;
        }
        catch(Throwable ex) {
            CaughtExceptionManager.handleException(ex);
            decodeString(309, 24, '\u533e').intern();
            return defaultValue;
        }
    }

    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) throws SecurePreferencesException {
        decodeString(333, 38, '\u0000').intern();
        String choice;
        if (encryptionEnabled) {
            choice = secureUtility.encrypt(key);
        } else {
            choice = key;
        }
        if (!mPreferences.contains(choice)) {
            return defaultValue;
        } else {
            String encryptedStr = mPreferences.getString(choice, String.valueOf(defaultValue));
            try {
                Boolean value = Boolean.valueOf(secureUtility.decrypt(encryptedStr));
                return value;
            }catch (SecurePreferencesException ex) {
                CaughtExceptionManager.handleException(ex);
                decodeString(371, 28, '\u62db').intern();
                throw ex;
            }catch (NullPointerException ex) {
                CaughtExceptionManager.handleException(ex);
                decodeString(371, 28, '\u62db').intern();
                throw ex;
            }
            catch (Throwable ex) {
                CaughtExceptionManager.handleException(ex);
                decodeString(371, 28, '\u62db').intern();
                return defaultValue;
            }
        }
    }

    @Override
    public Long getLong(String key, Long defaultValue) throws SecurePreferencesException {
        decodeString(399, 35, '\u0000').intern();
        String choice;
        if (!encryptionEnabled) {
            choice = key;
        } else {
            choice = secureUtility.encrypt(key);
        }
        if (mPreferences.contains(choice)) {
            String encryptedStr = mPreferences.getString(choice, String.valueOf(defaultValue));
            try {
                Long value = Long.valueOf(secureUtility.decrypt(encryptedStr));
                return value;
            }catch (SecurePreferencesException ex) {
                CaughtExceptionManager.handleException(ex);
                decodeString(434, 25, '\ue7a9').intern();
                throw ex;
            }catch (NullPointerException ex) {
                CaughtExceptionManager.handleException(ex);
                decodeString(434, 25, '\ue7a9').intern();
                throw ex;
            }
            catch (Throwable ex) {
                CaughtExceptionManager.handleException(ex);
                decodeString(434, 25, '\ue7a9').intern();
                return defaultValue;
            }
        } else {

            return defaultValue;
        }
    }

    @Override
    public Double getDouble(String key, Double defaultValue) {
        decodeString(459, 37, '\u0000').intern();
        String choice = key;
        if (encryptionEnabled) {
            choice = secureUtility.encrypt(key);
        }
        if (mPreferences.contains(choice)) {
            String encryptedStr = mPreferences.getString(choice, String.valueOf(defaultValue));
            try {
                Double value = Double.valueOf(secureUtility.decrypt(encryptedStr));
                return value;
            } catch (Throwable ex) {
                CaughtExceptionManager.handleException(ex);
                decodeString(496, 27, '\u0000').intern();
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    @Override
    public void clear() {
        decodeString(523, 68, '\u0000').intern();
        mPreferences.edit().clear().commit();
    }

    private void putEncrypted(String key, String value) throws SecurePreferencesException {
        String encryptedStr = secureUtility.encrypt(value);
        mPreferences.edit().putString(key, encryptedStr).commit();
    }

    static {
        new Logger();
    }

    private static final long DECODE_KEY = 7695736809824320746L;
    private static char[] encodedChars = {};

    // Decodes an obfuscated string from the encoded character table.
    private static String decodeString(int offset, int length, char mask)
    {
        char[] chs = new char[length];
        for(int i = 0; i < length; i++)
        {
            chs[i] = (char) (encodedChars[offset + i] ^ (i * DECODE_KEY) ^ mask);
        }
        return new String(chs);
    }
}

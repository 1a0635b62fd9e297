package co.valvilio.core.security;

public interface ISecureUtility {
    String encrypt(String plain);

    String decrypt(String encrypted);

    byte[] encrypt(byte[] plain);

    byte[] decrypt(byte[] encrypted);
}

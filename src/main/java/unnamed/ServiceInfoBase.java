/*
 * Abstract description of a network service: its name parts, IPv4 and IPv6 addresses, port,
 * priority, weight and text bytes, all supplied by subclasses. clone makes a shallow field copy
 * through Object.clone. Because the class implements Cloneable, the null-returning catch branch is
 * not expected to run.
 */
package unnamed;

import java.net.Inet4Address;
import java.net.Inet6Address;

public abstract class ServiceInfoBase implements Cloneable {
   /**
    * Shared zero-length array; being empty, it can be handed out without copying.
    */
   public static final byte[] EMPTY_BYTES = new byte[0];

   @Deprecated
   public abstract String getApplication();

   public abstract String getQualifiedName();

   public abstract String getName();

   public abstract Inet4Address[] getInet4Addresses();

   public abstract Inet6Address[] getInet6Addresses();

   public abstract int getPort();

   public abstract int getPriority();

   public abstract int getWeight();

   public abstract byte[] getTextBytes();

   public abstract String getType();

   @Override
   public ServiceInfoBase clone() {
      try {
         return (ServiceInfoBase)super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   public abstract boolean isPersistent();

   public abstract String getKey();

   public abstract boolean hasData();

   public abstract String getNiceTextString();

   public abstract String getProtocol();

   public abstract String getDomain();

   public abstract String getServer();

   public enum ServiceNameComponent {
      Domain,
      Protocol,
      Application,
      Instance,
      Subtype;

      private ServiceNameComponent() {
      }
   }
}

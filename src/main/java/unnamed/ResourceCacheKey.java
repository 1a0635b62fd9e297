/*
 * Cache key for a decoded and transformed resource, made from its source key, signature, target
 * size, optional transformation, decoded class and options. equals and hashCode compare these same
 * fields so keys match in memory, while updateDiskCacheKey feeds them into a MessageDigest to
 * build the on-disk key. The digest step borrows a buffer from the shared array pool and returns
 * it at the end. It also caches each decoded class's name bytes in a static LRU cache shared by
 * every instance.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class ResourceCacheKey implements CacheKey {
   /**
    * Shared by every key; maps a decoded class to its encoded name bytes, so each class name is
    * encoded once while it stays cached, with 50 passed as the size limit.
    */
   public static final LruCache<Class<?>, byte[]> RESOURCE_CLASS_CACHE = new LruCache(50L);
   public final ByteArrayPool arrayPool;
   public final CacheKey sourceKey;
   public final CacheKey signature;
   public final int width;
   public final int height;
   public final Transformation<?> transformation;
   public final Class<?> decodedResourceClass;
   public final Options options;

   public ResourceCacheKey(ByteArrayPool arrayPool, CacheKey sourceKey, CacheKey signature, int width, int height, Transformation<?> transformation, Class<?> decodedResourceClass, Options options) {
      this.arrayPool = arrayPool;
      this.sourceKey = sourceKey;
      this.signature = signature;
      this.width = width;
      this.height = height;
      this.transformation = transformation;
      this.decodedResourceClass = decodedResourceClass;
      this.options = options;
   }

   @Override
   public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
      byte[] data = this.arrayPool.get(8, byte[].class);
      // Writes width then height into the first 8 bytes as big-endian ints, e.g. 100 by 200
      // becomes 00 00 00 64 00 00 00 C8.
      ByteBuffer.wrap(data).putInt(this.width).putInt(this.height).array();
      // Digest order is fixed as signature, source key, size, transformation, options, class name;
      // reordering these steps changes every disk key produced.
      this.signature.updateDiskCacheKey(messageDigest);
      this.sourceKey.updateDiskCacheKey(messageDigest);
      messageDigest.update(data);
      // A null transformation contributes no bytes to the digest.
      if (this.transformation != null) {
         this.transformation.updateDiskCacheKey(messageDigest);
      }

      this.options.updateDiskCacheKey(messageDigest);
      LruCache<Class<?>, byte[]> cache = RESOURCE_CLASS_CACHE;
      byte[] resourceClassBytes = (byte[])cache.get(this.decodedResourceClass);
      if (resourceClassBytes == null) {
         resourceClassBytes = this.decodedResourceClass.getName().getBytes(CacheKey.CHARSET);
         cache.put(this.decodedResourceClass, resourceClassBytes);
      }

      messageDigest.update(resourceClassBytes);
      // The buffer goes back to the pool only after the digest has read it.
      this.arrayPool.put(data);
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof ResourceCacheKey)) {
         return false;
      } else {
         ResourceCacheKey other = (ResourceCacheKey)o;
         // The transformation may be null on either side; the other fields are compared with
         // equals on this key's values, so they must be non-null here.
         return this.height == other.height && this.width == other.width && ObjectUtils.bothNullOrEqual(this.transformation, other.transformation) && this.decodedResourceClass.equals(other.decodedResourceClass) && this.sourceKey.equals(other.sourceKey) && this.signature.equals(other.signature) && this.options.equals(other.options);
      }
   }

   @Override
   public int hashCode() {
      int result = this.sourceKey.hashCode();
      result = 31 * result + this.signature.hashCode();
      result = 31 * result + this.width;
      result = 31 * result + this.height;
      // A null transformation is skipped rather than hashed. This stays consistent with equals,
      // because equal keys have the same transformation nullness.
      if (this.transformation != null) {
         result = 31 * result + this.transformation.hashCode();
      }

      result = 31 * result + this.decodedResourceClass.hashCode();
      result = 31 * result + this.options.hashCode();
      return result;
   }

   @Override
   public String toString() {
      return LogHelper.newBuilder("ResourceCacheKey{sourceKey=")
              .append(this.sourceKey)
              .append(", signature=")
              .append(this.signature)
              .append(", width=")
              .append(this.width)
              .append(", height=")
              .append(this.height)
              .append(", decodedResourceClass=")
              .append(this.decodedResourceClass)
              .append(", transformation='")
              .append(this.transformation)
              .append('\'')
              .append(", options=")
              .append(this.options)
              .append('}').toString();
   }
}

/*
 * Settings for splitting a character sequence: a separator strategy, a trimmer fixed to
 * TrimStrategy.TrimMode.INSTANCE, and a limit set to Integer.MAX_VALUE. SplitIterator copies the
 * trimmer and limit from a config, starts at offset 0, and sets omitEmptyStrings to false, so
 * empty pieces are kept.
 */
package unnamed;

public final class SplitConfig {
   public final SplitConfig.SeparatorStrategy separatorStrategy;
   public final TrimStrategy trimmer;
   public final int limit;

   public SplitConfig(SplitConfig.SeparatorStrategy separatorStrategy) {
      this.separatorStrategy = separatorStrategy;
      this.trimmer = TrimStrategy.TrimMode.INSTANCE;
      this.limit = Integer.MAX_VALUE;
   }

   public abstract static class SplitIterator extends BufferedIterator<String> {
      public final TrimStrategy trimmer;
      public final boolean omitEmptyStrings;
      public int limit;
      public int offset;
      public final CharSequence input;

      public SplitIterator(SplitConfig config, CharSequence input) {
         this.offset = 0;
         this.trimmer = config.trimmer;
         this.omitEmptyStrings = false;
         this.limit = config.limit;
         this.input = input;
      }
   }

   public interface SeparatorStrategy {}
}

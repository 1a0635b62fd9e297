/*
 * Stateless Function that returns its argument unchanged, so the shared INSTANCE can serve
 * wherever an identity mapping is needed.
 */
package unnamed;

import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.core.util.fi.FunctionUtils;

public final class IdentityFunction implements Function {
   public static final IdentityFunction INSTANCE = new IdentityFunction();

   @Override
   public final Object apply(Object value) {
      int classMarker = FunctionUtils.a;
      return value;
   }
}

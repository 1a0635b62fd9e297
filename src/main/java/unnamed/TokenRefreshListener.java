/*
 * Receives AppAuth's fresh-token callback for a LiveStatusTask and starts a LiveStatusCheckTask
 * with the access token. refreshToken and the exception are not used, so a failed refresh still
 * starts a check with a possibly null token.
 */
package unnamed;

import androidx.annotation.Nullable;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

public class TokenRefreshListener implements AuthState.AuthStateAction {

  public final LiveStatusTask task;

  public TokenRefreshListener(LiveStatusTask task) {
    this.task = task;
  }

  @Override
  public void execute(@Nullable String accessToken, @Nullable String refreshToken, @Nullable AuthorizationException ex) {
    new LiveStatusCheckTask(this).execute(new String[]{accessToken});
  }

}

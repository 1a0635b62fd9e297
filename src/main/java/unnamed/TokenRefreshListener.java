package unnamed;

import androidx.annotation.Nullable;

/**
 * The exception is ignored. A failed refresh still starts a status check, possibly with a null
 * token.
 */
public class TokenRefreshListener implements AuthState.ResultListener {

  public final LiveStatusTask task;

  public TokenRefreshListener(LiveStatusTask task) {
    this.task = task;
  }

  @Override
  public void onTokenResponse(@Nullable String accessToken, @Nullable String refreshToken, @Nullable AuthException ex) {
    new LiveStatusCheckTask(this).execute(new String[]{accessToken});
  }

}

/*
 * Timer task that, while YoutubeLiveHelper.authState is set, asks AppAuth for fresh tokens and
 * hands them to a TokenRefreshListener. That listener starts the status check, which uses this
 * task's Context and LiveCallback.
 */
package unnamed;

import android.content.Context;

import java.util.TimerTask;

import net.openid.appauth.AuthorizationService;

import lombok.SneakyThrows;

public final class LiveStatusTask extends TimerTask {
  public final Context context;
  public final YoutubeLiveHelper.LiveCallback callback;

  public LiveStatusTask(Context context, YoutubeLiveHelper.LiveCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  @SneakyThrows
  public void run() {
    // With no stored auth state nothing runs, and no further check is scheduled from here.
    if (YoutubeLiveHelper.authState != null) {
      AuthorizationService authService = new AuthorizationService(context);
      YoutubeLiveHelper.authState.performActionWithFreshTokens(authService, new TokenRefreshListener(this));
      authService.dispose();
	}
  }
}

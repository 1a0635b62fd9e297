/*
 * Holds the factories a VAST video player needs: the player model factory, the companion and icon
 * presenter factories and the player state machine factory. Each constructor argument passes
 * through requireNonNull, so a null argument throws during construction rather than on later use.
 * All fields are final, so the set is fixed once the object is built.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.tracker.VisibilityTrackerCreator;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.video.vast.player.VastVideoPlayerStateMachineFactory;
import com.smaato.sdk.video.vast.widget.companion.CompanionPresenterFactory;
import com.smaato.sdk.video.vast.widget.icon.IconPresenterFactory;

public class VastDependencies {

    @NonNull
    public final VideoPlayerModelFactory holder;
    @NonNull
    public final CompanionPresenterFactory companionFactory;
    @NonNull
    public final IconPresenterFactory iconFactory;
    @NonNull
    public final VastVideoPlayerStateMachineFactory stateMachineFactory;

    public VastDependencies(@NonNull VideoPlayerModelFactory holder,
                     @NonNull CompanionPresenterFactory companionFactory,
                     @NonNull IconPresenterFactory iconFactory,
                     @NonNull VisibilityTrackerCreator visibilityTrackerCreator,
                     @NonNull VastVideoPlayerStateMachineFactory stateMachineFactory) {
        this.holder = Objects.requireNonNull(holder);
        this.companionFactory = Objects.requireNonNull(companionFactory);
        this.iconFactory = Objects.requireNonNull(iconFactory);
        Objects.requireNonNull(visibilityTrackerCreator);
        this.stateMachineFactory = Objects.requireNonNull(stateMachineFactory);
    }
}

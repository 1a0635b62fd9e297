/*
 * Maps a VAST scenario to an AdSizeConfig for macro handling. It combines a display size provider
 * and a date formatter from the DI container with the scenario's media file URL and ad serving id.
 */
package unnamed;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.video.utils.DateFormatUtils;
import com.smaato.sdk.video.vast.model.VastScenario;
import com.smaato.sdk.video.vast.tracking.macro.DiMacros;

public final class VastMacroMapper implements DiMacros.b {

    public final DiConstructor diConstructor;

    public VastMacroMapper(DiConstructor diConstructor) {
        this.diConstructor = diConstructor;
    }

    @Override
    public final Object apply(final Object vastScenario) {
        final DiConstructor diConstructor = this.diConstructor;
        final VastScenario scenario = (VastScenario) vastScenario;
        // A null scenario yields null for both the URL and the serving id instead of failing.
        return new AdSizeConfig(new DisplaySizeProvider(diConstructor), diConstructor.get(DateFormatUtils.class),
                scenario == null ? null : scenario.vastMediaFileScenario.mediaFile.url,
                scenario != null ? scenario.adServingId : null);
    }
}

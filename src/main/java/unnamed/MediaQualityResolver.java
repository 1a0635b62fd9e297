/*
 * Turns a quality label into one or two stream formats at construction, then for a resource
 * fetches its playback URLs and checks each chosen URL's response status before returning media.
 * Labels SD and HD select one combined audio/video stream; any other label selects a video-only
 * stream paired with an audio stream. Unknown labels fall back to a 720p video-only format.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class MediaQualityResolver extends BaseExtractor {

	public StreamUrlSource streamSource;

	public VideoFormat primaryFormat;

	public VideoFormat secondaryFormat;

	public MediaQualityResolver(@NonNull RequestContext request, @NonNull ResponseHandler handler, @NonNull String qualityIdentifier, StreamUrlSource urlSource) {
		super(request, handler);

		VideoFormat primary = VideoFormat.HD720_AUDIOVIDEO_MP4;

		this.streamSource = urlSource;

		// A null or empty label keeps the combined 720p default and leaves secondaryFormat null,
		// so resolve will look for a single stream.
		if (TextUtils.isEmpty(qualityIdentifier)) {
			this.primaryFormat = primary;
			return;
		}

		// Only SD and HD match here; other labels leave primary unchanged until the second switch
		// overwrites it.
		switch (qualityIdentifier) {
		case "HD":
			primary = VideoFormat.HD720_AUDIOVIDEO_MP4;
			break;
		case "SD":
			primary = VideoFormat.SD360_AUDIOVIDEO_MP4;
			break;
		}

		// "SD" and "HD" use a combined audio/video stream; other qualities pair a video-only stream with audio
		boolean isAVFormat = (qualityIdentifier.equals("SD") || qualityIdentifier.equals("HD"));
		if (!isAVFormat) {
			VideoFormat secondary = VideoFormat.AUDIO_MP4;
			switch (qualityIdentifier) {
			case "SD_144":
				primary = VideoFormat.SD144_VIDEO_MP4;
				break;
			case "SD_240":
				primary = VideoFormat.SD240_VIDEO_MP4;
				break;
			case "SD_360":
				primary = VideoFormat.SD360_VIDEO_MP4;
				break;
			case "SD_480":
				primary = VideoFormat.SD480_VIDEO_MP4;
				break;
			case "HD_720":
			// An unrecognised label, for example "UHD", gets 720p video-only, still paired with
			// audio.
			default:
				primary = VideoFormat.HD720_VIDEO_MP4;
				break;
			case "HD_1080":
				primary = VideoFormat.HD1080_VIDEO_MP4;
				break;
			case "HD_1440":
				primary = VideoFormat.HD1440_VIDEO_MP4;
				break;
			case "HD_2160":
				primary = VideoFormat.HD4K_VIDEO_WEBM;
				break;
			case "HD_4320":
				primary = VideoFormat.HD8K_VIDEO_WEBM;
				break;
			}

			this.primaryFormat = primary;
			this.secondaryFormat = secondary;
		} else {
			this.primaryFormat = primary;
		}
	}

	@Override
	public ResolvedMedia resolve(@NonNull String resourceId) {
		// This empty result is returned when the id is empty or any required URL fails its status
		// check.
		ResolvedMedia media = new EmptyMedia();
		if (TextUtils.isEmpty(resourceId)) {
			return media;
		}

		HashMap<Integer, String> playbackUrls = this.streamSource.getUrls(resourceId);
		String primaryUrl = playbackUrls.get(primaryFormat.key);

		// A status passes only from 200 up to 298, so 299 counts as a failure.
		int primaryStatus = StatusCodes.getResponseCode(primaryUrl);
		if ((primaryStatus >= 200) && (primaryStatus < 299)) {
			VideoFormat secondaryFormat = this.secondaryFormat;
			// A null secondaryFormat marks a combined stream; otherwise both URLs must pass before
			// a MediaPair is built.
			if (secondaryFormat != null) {
				String secondaryUrl = playbackUrls.get(secondaryFormat.key);

				int secondaryStatus = StatusCodes.getResponseCode(secondaryUrl);
				if ((secondaryStatus >= 200) && (secondaryStatus < 299)) {
					media = new MediaPair(primaryUrl, secondaryUrl);
				}
			} else
				media = new ResolvedMedia(primaryUrl);
		}

		return media;
	}
}

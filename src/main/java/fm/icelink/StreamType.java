package fm.icelink;

/**
 * The media type of a stream.
 */
public enum StreamType
{
	/**
	 * Audio and video are the only types a stream can take.
	 */
	Audio,
	Video
}

package wyvern.common.net;

/**
 * The audio state kept by a client device for the sounds, music and alerts that the server
 * asks it to play through {@link RemoteAudio}.
 */
public interface RemoteAudioState
{
}

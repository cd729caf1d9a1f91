package wyvern.common.net;

/**
 * This interface for the sound system requires remote implementations to be able to handle
 * an arbitrary number of sound streams with 3 types of audio: Alert, Music, and Sounds.
 * 
 */
public interface RemoteAudio
{
   /**
    * Defaults for music and sound calls that take no repeat, delay or gain. Fields of an interface
    * are implicitly public, static and final, so every implementation shares these values.
    */
   final static int DEFAULT_REPEAT_DELAY = 0;
   /**
    * Music and sounds default to -1 repeats, while alerts default to 0. What a negative count does
    * is left to each implementation.
    */
   final static int DEFAULT_REPEATS = -1;
   /**
    * 1 is the top of the 0.0 to 1.0 gain scale documented below, so calls that use the defaults
    * play at full relative volume.
    */
   final static double DEFAULT_GAIN = 1;
   /**
    * Alert defaults, used by playAlert(String): no repeats, no delay between repeats, and full
    * gain.
    */
   final static int DEFAULT_ALERT_REPEATS = 0;
   final static int DEFAULT_ALERT_REPEAT_DELAY = 0;
   final static double DEFAULT_ALERT_GAIN = 1;

   /**
    * Play audio as an Alert with the default settings.
    * 
    * @param alertName The name of the alert.
    */
   void playAlert(String alertName);

   /**
    * Play audio as an Alert.
    * 
    * @param alertName The name of the alert.
    * 
    * @param repeat The number of times to repeat the audio.
    *  
    * @param repeatDelay The delay time in milliseconds between repeats.
    * 
    * @param gain The volume level in relation to the default volume level: 0.0 is
    * silent, and 1.0 is as loud as your OS will allow.
    */
   void playAlert(String alertName, int repeat, int repeatDelay, double gain );

   /**
    * Play the default music.
    */
   void playDefaultMusic();

   /**
    * Stops any music currently playing, and plays the named music with the
    * default settings.
    * 
    * @param musicName
    *           The name of the music.
    */
   void playPriorityMusic(String musicName);

   /**
    * Stops any music currently playing, and plays the given file.
    * 
    * @param file
    *    The name of the file.
    *    
    * @param repeat
    *    The number of times to repeat the audio.
    *    
    * @param repeatDelay
    *    The delay in milliseconds between repeats
    *    
    * @param gain
    *    A number specifying relative gain where 0.0 is silence and 1.0 is
    *    as loud as your OS will allow.
    */
   void playPriorityMusic(String file, int repeat, int repeatDelay, double gain);

   /**
    * Stop music currently playing.
    */
   void stopMusic();

   /**
    * Set the level of gain for the music
    * 
    * @param newGain
    *           A number specifying relative gain where 0.0 is silence and 1.0 is
    *           as loud as your OS will allow.
    */
   void setMusicGain(double newGain);

   /**
    * Plays a sound with the default settings.
    * 
    * @param file
    *           The name of the file
    */
   void playSound(String file);

   /**
    * Plays a named sound, which allows for making "layered" sounds by using
    * unique sound names.
    * 
    * @param soundname
    *           The name you wish to assign to this Sound
    *           
    * @param file
    *           The name of the file
    *           
    * @param repeat
    *           The number of times to repeat the audio.
    *           
    * @param repeatDelay
    *           The delay in milliseconds between repeats.
    *           
    * @param gain
    *           The gain.
    */
   void playSound(String soundname, String file, int repeat, int repeatDelay, double gain);

   /**
    * Stops the named sound.
    * 
    * @param soundName
    *           The name of the sound.
    */
   void stopSound(String soundName);

   /**
    * Stops every playing sound. Music is stopped separately, through stopMusic.
    */
   void stopAllSounds();

   /**
    * Changes the gain of the named sound.
    * 
    * @param soundName
    *           The name of the sound you wish to change.
    *           
    * @param newGain
    *    The gain.
    */
   void setSoundGain(String soundName, double newGain);

   /**
    * Pause the named sound
    * 
    * @param soundName
    */
   void pauseSound(String soundName);

   /**
    * Resume the paused sound
    * 
    * @param soundName
    */
   void resumeSound(String soundName);
}

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays sounds through 16 fixed channels. Each channel holds at most one Player, plus the resource
 * ID it was created for, its priority and its loop count, all kept in parallel arrays.
 */
public final class AudioSystem implements PlayerListener
{
    /**
     * Set only by initializeInstance, so getInstance returns null until that has run.
     */
    private static AudioSystem instance;
    
    // JSR-135's loop count for an endless loop; MicroEmulator's Player does not define it.
    private static final int LOOP_INDEFINITE = -1;

    // 16 sound channels
    public Player[] players = new Player[16];
    public int[] soundResId = new int[16];

    /**
     * Loop count per channel. A stored 0 becomes LOOP_INDEFINITE when the sound starts, and
     * stopSoundChannel writes 0 here; pauseSound puts the count back after its stop.
     */
    private int[] soundLoopCount = new int[16];
    /**
     * Priority recorded when a channel last started. It is compared when choosing which channel to
     * stop or release.
     */
    private int[] soundChannelPriorities = new int[16];

    private ResourceManager rm;

    private AudioSystem ( ResourceManager resMgr )
    {
        rm = resMgr;
    }

    public static void initializeInstance ( ResourceManager resMgr )
    {
        instance = new AudioSystem(resMgr);
    }

    public static AudioSystem getInstance()
    {
        return instance;
    }

    /**
     * Loads a sound resource in the first available channel and prepares it to be played.
     * If the resource is already loaded, its channel is returned.
     * @param soundId the sound resource ID
     * @return the channel where the sound is loaded ( -1 if none was available or the ID is negative )
     */
    public final int loadSound ( int soundId )
    {
        if ( soundId < 0 )
            return -1;

        // An existing channel is reused, so the same sound never gets a second player while its
        // first one exists.
        int channel = alreadyLoadedChannel ( soundId );
        if ( channel == -1 )
        {
            for ( channel = 0 ; channel < 16 ; channel++ )
            {
                if ( players[channel] == null )
                {
                    // The ID must be stored before createPlayerAndPrefetch, which looks up the
                    // file name from soundResId[channel].
                    soundResId[channel] = soundId;
                    createPlayerAndPrefetch ( channel );
                    return channel;
                }
            }
            // Every channel already holds a player.
            return -1;
        }
        return channel;
    }

    public final void unloadSound ( int soundID )
    {
        for ( int channel = 0 ; channel < 16 ; channel++ )
        {
            // Every channel carrying this ID is cleared, including channels whose player is
            // already null.
            if ( soundResId[channel] == soundID )
            {
                cleanUpPlayerFromChannel ( channel );
                soundResId[channel] = -1;

                if ( players[channel] != null )
                {
                    players[channel].close ();
                    players[channel] = null;
                }
            }
        }
    }

    public final void playSound ( int soundID , int priority , int count )
    {
        playResumeSound ( soundID , priority , count , false  );
    }

    public final void stopSound ( int soundID )
    {
        for ( int channel = 0 ; channel < 16 ; channel++ )
        {
            if ( players[channel] != null && soundResId[channel] == soundID )
                stopSoundChannel ( channel );
        }
    }

    public final boolean resumeSound ( int soundID )
    {
        return playResumeSound ( soundID , -1 , -1 , true );
    }
    public final void pauseSound ( int soundID )
    {
        // Pausing is a plain stop that keeps the loop count. resumeSound restarts the sound later
        // with its stored priority and loop count.
        int channel = alreadyLoadedChannel ( soundID );
        int loopCount = ( channel == -1 ) ? 0 : soundLoopCount[channel];
        stopSound ( soundID );
        if ( channel != -1 )
            soundLoopCount[channel] = loopCount;
    }

    /**
     * Returns the channel holding a player for the given sound, or -1 if there is none.
     */
    private int alreadyLoadedChannel ( int soundID )
    {
        for ( int i = 0 ; i < 16; i ++ )
            if ( soundResId[i] == soundID && players[i] != null )
                return i;
        return -1;
    }

    /**
     * Starts a sound, stopping the lowest priority playing channel first if any is playing.
     * When resuming, the priority and loop count stored for the sound's channel are reused.
     */
    private boolean playResumeSound ( int soundId , int priority , int loopCount , boolean resume )
    {
        if ( soundId < 0 )
            return false;

        if ( resume )
        {
            int loadedChannel = alreadyLoadedChannel ( soundId );
            if ( loadedChannel == -1  )
                return false;

            // On resume the priority comes from the channel. loopCount stays -1 but is never
            // stored, because soundLoopCount is only written when not resuming.
            priority = soundChannelPriorities[loadedChannel];
        }

        int playingCount = 0;
        int lowestPriorityChannel = -1;
        // Starting one above the new priority means only a playing channel with priority at or
        // below the new one can be chosen. For a new priority of 3, channels at 3 or 2 qualify but
        // one at 4 does not, and the lowest wins.
        int lowestPriority = priority + 1;
        for ( int i = 0 ; i < 16; i ++ )
        {
            if ( players[i] == null || players[i].getState () != Player.STARTED )
                continue;

            playingCount ++;

            if ( lowestPriority > soundChannelPriorities[i] )
            {
                lowestPriority = soundChannelPriorities[i];
                lowestPriorityChannel = i;
            }
        }
        // While anything is playing, the new sound starts only if a playing channel could be
        // stopped to make room. It is refused before loading, which would release a playing
        // channel of any priority.
        if ( playingCount > 0 && lowestPriorityChannel == -1 )
            return false;

        int channel = loadSound ( soundId );
        // No channel was free; the method still returns true.
        if ( channel == -1 )
            return true;

        if ( playingCount > 0 )
        {
            stopSoundChannel ( lowestPriorityChannel );
        }

        createPlayerAndPrefetch ( channel );

        soundChannelPriorities[channel] = priority;
        if ( !resume )
            soundLoopCount[channel] = ( loopCount == 0 ? LOOP_INDEFINITE : loopCount );

        // Player exceptions are swallowed, and the method still returns true.
        try
        {
            if ( players[channel].getState () == Player.STARTED && players[channel] != null )
                players[channel].stop ();

            if ( players[channel] != null )
            {
                loopCount = soundLoopCount[channel];
                if ( loopCount == 0 )  loopCount = LOOP_INDEFINITE;

                players[channel].setLoopCount ( loopCount );
            }

            if ( players[channel] != null )
                players[channel].start ();
        }
        catch ( Exception e ){}
        return true;
    }

    private void stopSoundChannel ( int channel )
    {
        if ( players[channel] != null )
        {
            try
            {
                soundLoopCount[channel] = 0;
                players[channel].stop ();
            }
            catch ( Exception e )
            {
            }
        }
    }

		/**
		 * Player events are received but ignored.
		 */
		public final void playerUpdate( final Player p , final String event , final Object eventData ) {
        }

        private static boolean isPrefetchedOrStarted ( int playerState )
        {
            return ( playerState == Player.PREFETCHED || playerState == Player.STARTED );
        }

        /**
         * Creates a player only for an empty channel. Before prefetching, the lowest-priority
         * channel that is prefetched or started is stopped and deallocated. If none can be chosen,
         * the new player is left unprefetched.
         */
        private void createPlayerAndPrefetch ( int channel )
        {
            if ( players[channel] == null )
            {
                try
                {
                    // The file name depends on the active language, so the same ID can map to
                    // different files.
                    String soundFile = rm.getResourceName ( soundResId[channel] , GameCanvas.getInstance().getActiveLanguage () );
                    players[channel] = Manager.createPlayer ( soundFile );

                    players[channel].addPlayerListener ( this );

                    if (  !isPrefetchedOrStarted ( players[channel].getState () )   )
                    {
                        int prefetchedOrStartedCount = 0;

                        int lowestPriorityChannel = -1;
                        // Starting at Integer.MAX_VALUE, only a channel with a priority below it
                        // can be picked for release.
                        int lowestOverallPriority = Integer.MAX_VALUE;
                        for ( int i = 0 ; i < 16; i ++ )
                        {
                            if ( players[i] == null        ||
                                    !isPrefetchedOrStarted ( players[i].getState () )
                               )
                                continue;

                            prefetchedOrStartedCount ++;

                            if ( lowestOverallPriority > soundChannelPriorities[i] )
                            {
                                lowestOverallPriority = soundChannelPriorities[i];
                                lowestPriorityChannel = i;
                            }
                        }

                        // Only one player is kept prefetched: release the lowest priority one first
                        boolean prefetch = true;
                        if ( prefetchedOrStartedCount > 0 )
                        {
                            if ( lowestPriorityChannel == -1 )
                                prefetch = false;
                            else
                            {
                                stopSoundChannel ( lowestPriorityChannel );
                                cleanUpPlayerFromChannel ( lowestPriorityChannel );
                            }
                        }

                        if ( prefetch )
                        {
                            players[channel].prefetch ();
                        }
                        else
                        {
                            // The new player stays in the channel, so alreadyLoadedChannel still
                            // finds it.
                            cleanUpPlayerFromChannel ( channel );
                        }
                    }
                }
                catch ( Exception e ) {}
            }
        }

        /**
         * Releases the player's resources but keeps the Player object, so players[channel] stays
         * non-null.
         */
        private void cleanUpPlayerFromChannel ( int channel )
        {
            if ( players[channel] != null ) players[channel].deallocate ();
        }
    }

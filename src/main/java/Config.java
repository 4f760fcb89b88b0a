/**
 * Holds the game's shared constants: fixed-point speeds made with Utils.toFixedPoint when the
 * class loads, two five-slot language tables, resource ID lists named for each phase, intro and
 * help tables, text column layouts and cheat sequences. Every field is static, and all except
 * defaultHighScoreMovesOnLevel are final, though final arrays can still have their elements
 * changed. Static blocks fill both language tables when the class initializes.
 */
public abstract class Config
{
        public static final int VIEWPORT_DEFAULT_VELOCITY_X = Utils.toFixedPoint ( 96 );
        public static final int VIEWPORT_DEFAULT_VELOCITY_Y = Utils.toFixedPoint ( 63 );
        public static final int VIEWPORT_VELOCITY_MIN_X_FP = Utils.toFixedPoint ( 16 );
        /**
         * Integer arithmetic runs first: 16/3 is 5, times 2 is 10, so this equals
         * toFixedPoint(10).
         */
        public static final int VIEWPORT_VELOCITY_MIN_Y_FP = Utils.toFixedPoint ( 16/3*2 );
		public static final int VIEWPORT_VELOCITY_VARIABLE_MULTIPLIER = (int)Utils.div( (5 * 1000000L) , (2 * 1000000L) );


        public static final int CLOUD_SMALL_SPEED_IN_PIXELS_PER_SECOND_FP  = Utils.toFixedPoint ( 10 );
        public static final int CLOUD_MEDIUM_SPEED_IN_PIXELS_PER_SECOND_FP = Utils.toFixedPoint ( 17 );
        public static final int CLOUD_BIG_SPEED_IN_PIXELS_PER_SECOND_FP    = Utils.toFixedPoint ( 35 );
        
    	public static final int[] ID_DECORATION_TILES_NORMAL = new int[]
    	{
			15 ,
			15 ,
			15 ,
			15 ,
			15 ,
			15 ,
			16 ,
			5 ,
			6 ,
			7 ,
            15 ,
			15 ,
			15
        };

	/**
	 * Slots are assigned out of order, but all five indexes get a value.
	 */
	public static final int languagesNames[]		=	new int[ 5 ];
	static
	{
		languagesNames[ 0 ]	= 1;
		languagesNames[ 3 ]	= 2;
		languagesNames[ 4 ]	= 3;
		languagesNames[ 1 ]	= 4;
		languagesNames[ 2 ]	= 5;
	}

	/**
	 * All five slots are set here too, so each index has a value in both tables.
	 */
	public static final int languagesFlagsCfg[]	=	new int[ 5 ];
	static
	{
		languagesFlagsCfg[ 0 ]	= 9;
		languagesFlagsCfg[ 3 ]	= 5;
		languagesFlagsCfg[ 4 ]	= 7;
		languagesFlagsCfg[ 1 ]	= 6;
		languagesFlagsCfg[ 2 ]	= 8;
	}

    public static final int[] everlastingQueue 			= { 161 };
    public static final int[] internationalResourcesQueue =
    {
        160,
        21,
        -1,
        -1,
        -1
    };
    public static final int[] introResourcesQueue            =
    {
        161,        52,
        0,
        4,        9,        5,        7,        6,        8
    };
    public static final int[] loadingScreenResources =
    {
        52,
        56,
        55,
        58,
        59
    };
    public static final int[] menuResourcesQueue =
    {
        161, 52, 53, 32, 56, 55, 54, 22, 12, 11, 10, 16, 13, 15, 17, 14, 9, 5, 7, 6, 8,
        47, 37, 145, 58, 59, 60
    };
    public static final int[] gameResourcesQueue =
    {        
        32, 56, 55, 54, 22, 12, 11, 10, 16, 13, 15, 17, 14, 47, 37, 58, 59, 60, 3, 2, 1,
        25, 26, 23, 27, 57, 24, 28, 31, 51, 18, 20, 19, 29, 30, 33, 34, 35, 38, 39, 40, 42, 41, 43, 46, 44, 45,
        48, 49, 50, 36, 61, 144, 146, 152, 151, 153, 154, 147, 148, 157, 155, 156, 159, 158, 150, 149
    };

    static
    {
        // Complete resource list; not referenced anywhere
        int[] fullResourcesQueue =
        {
            161, 52, 53, 32, 56, 55, 54, 22, 12, 11, 10, 16, 13, 15, 17, 14, 9, 5, 7, 6, 8, 47, 37, 145, 58, 59,
            60, 3, 2, 1, 25, 26, 23, 27, 24, 28, 31, 57, 51, 18, 20, 19, 29, 30, 33, 34, 35, 38, 39, 40, 42, 41, 43,
            46, 44, 45, 48, 49, 50, 36, 144, 146, 61, 152, 151, 153, 154, 147, 148, 157, 155, 156, 159, 158, 150,
            149
        };
    }

	//					Music 1	, Music 2
	
    public static final int[] gameplayMusicCfg =	{ 144,		146 };

	/**
	 * Not final, so any code can overwrite this default at run time.
	 */
	public static       int defaultHighScoreMovesOnLevel = 99999;

    public static final int[] introCfg =
    {
        0,
        4,
        52
    };
	/**
	 * Follows the length of introCfg, which is 3 here.
	 */
	public static final int NUM_INTRO_SCREENS	=	introCfg.length;

    public static final int[][] COLUMN_DEF_NORMAL_TEXT	= { { 100,	20 } };
    /**
     * Each inner pair is one column. The column count constants below read 1 and 3 from these
     * arrays.
     */
    public static final int[][] COLUMN_DEF_HIGHSCORES	= { { 20,	17 }, { 20,	17 }, { 60,	17 } };

    public static final int MAX_TEXT_COLUMNS_NORMAL_TEXT	=	COLUMN_DEF_NORMAL_TEXT.length;
    public static final int MAX_TEXT_COLUMNS_HIGHSCORES		=	COLUMN_DEF_HIGHSCORES.length;

    public static final int helpImages[] =
    {
        12,          11,        10,
        16,        13,        15,
        17,       14,
    };

    //-------------Cheats--------------
    public static final int cheatUnlockNextLevel[] =
    {
        8,16,32,64,8,16,32,64
    };
    public static final int cheatUnlockAllLevels[] =
    {
        64,32,16,8,64,32,16,8
    };
    public static final int cheatFinishLevel[] =
    {
        32,32,32,64,64,64,
        32,32,32,64,64,64
    };
	//------------End Cheats-----------
}

/*
 * Runs the game as a MIDlet that hands drawing, threading and saving to a GameCanvas created in
 * the constructor. startApp starts the canvas's main thread on first launch and resumes it
 * afterwards, pauseApp and destroyApp pass the lifecycle on before notifying the platform, and the
 * static instance lets other code read the MoreGames flags.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet
{
    private static GameCanvas         gameCanvas;
    private static Game instance;

    private boolean moreGamesEnabled;
    private boolean moreGamesDynamic;
    private boolean moreGamesCloseAppAfterOpeningBrowser;

    private Display display;

    public Game() {

        instance = this;


        // A flag turns on only when the property is exactly "true". The other two flags are read
        // only when the module is enabled, and otherwise stay false.
        String property = getAppProperty( "MoreGames-Enabled" );
        moreGamesEnabled = ( property != null && property.equals( "true" ) );

        if ( moreGamesEnabled  )
        {
            property = getAppProperty( "MoreGames-Dynamic" );
            moreGamesDynamic = ( property != null && property.equals( "true" ) );

            property = getAppProperty( "MoreGames-CloseAppAfterOpeningBrowser" );
            moreGamesCloseAppAfterOpeningBrowser = ( property != null && property.equals( "true" ) );
        }

        // An exception here is swallowed, which leaves gameCanvas null.
        try {
           
            this.display = Display.getDisplay( this );
            gameCanvas = new GameCanvas ();

        }catch ( Exception e ) { }
    }

    @Override
    public void startApp()
    {
        // isRunning tells a first launch apart from a return after pauseApp.
        if ( !gameCanvas.isRunning() ) {
            gameCanvas.startMainThread( );
        } else {
            gameCanvas.resumeApp ();
        }

        display.setCurrent( gameCanvas );
    }

    @Override
    public void pauseApp()
    {
        gameCanvas.pauseApp();
        notifyPaused();
    }

    @Override
    public void destroyApp(boolean unconditional)
    {
        // Saving is best effort. Resources are unloaded even if it fails.
        try {
            gameCanvas.saveGameParams();
        }catch ( Exception e ) {}

    	ResourceManager.getInstance().unloadAllResources();
        System.gc();
        notifyDestroyed();
    }

    public static Game getInstance(){

        return instance;
    }

    public final boolean isMoreGamesModuleEnabled()
    {
        return moreGamesEnabled;
    }
    
    public final boolean isMoreGamesModuleDynamic()
    {
        return moreGamesDynamic;
    }

    public final boolean isMoreGamesClosingAppAfterBrowserIsOpenEnabled()
    {
        return moreGamesCloseAppAfterOpeningBrowser;
    }
}

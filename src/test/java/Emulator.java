/*
 * Drives the real game for tests. start launches MicroEmulator's headless runner once per JVM on a
 * daemon thread, and every other helper reaches the live GameCanvas, GameMenu, IngameMenu and
 * GameLogic through reflection on their private fields. Input goes straight to the canvas's key
 * and pointer handlers, followed by sleeps of whole 50 ms ticks so that the game loop sees each
 * press and release. Reads of game state go through waitUntil or explicit synchronized blocks on
 * the canvas. useJad only takes effect if it is called before the first start.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet in MicroEmulator headless and drives GameCanvas's own key and
 * pointer handlers. One emulator per test JVM; restart() starts a new MIDlet on the same record
 * stores.
 */
final class Emulator {

    // Device key codes, as GameCanvas.keyMapping reads them.
    static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5, FIRE = 8, BACK = -4;

    /**
     * Guards the one-time launch; start is synchronized so that concurrent callers cannot launch
     * two emulators.
     */
    private static boolean started;

    private Emulator() {
    }

    /** Starts the emulator once and waits until the game reached the given GameCanvas state. */
    static synchronized GameCanvas start() {
        if (!started) {
            started = true;
            // Set before the thread starts, because AWT reads it when its toolkit is first
            // created.
            System.setProperty("java.awt.headless", "true");
            Thread thread = new Thread(() -> Headless.main(new String[] { "--quiet", "--appclassloader", "system", "--device", "device/device.xml",
                    "--propertiesjad", System.getProperty("game.jad", "game.jad"), "Game" }));
            // A daemon thread, so the emulator does not keep the JVM alive once the tests end.
            thread.setDaemon(true);
            thread.start();
            // Allows 20 s for the MIDlet to create GameCanvas and start its loop.
            waitUntil(() -> GameCanvas.getInstance() != null && GameCanvas.getInstance().isRunning(), 20000);
        }
        return GameCanvas.getInstance();
    }

    /** Makes start() use game.jad with the given MoreGames properties replaced. */
    static void useJad(String... properties) throws java.io.IOException {
        // Always reads game.jad from the working directory, not a file the game.jad property may
        // name, so each call starts from the same original.
        String jad = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("game.jad")), "UTF-8");
        for (String property : properties) {
            // (?m) makes ^ and $ match at every line, so the whole line whose key is the text
            // before the property's first colon is replaced. A property without a colon makes
            // substring throw.
            jad = jad.replaceAll("(?m)^" + property.substring(0, property.indexOf(':')) + ":.*$", property);
        }
        java.io.File file = java.io.File.createTempFile("game", ".jad");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), jad.getBytes("UTF-8"));
        // Only start reads this, and it launches once per JVM.
        System.setProperty("game.jad", file.getPath());
    }

    /** Records the URLs the MIDlet hands to the host's platformRequest from now on. */
    static java.util.List<String> recordPlatformRequests() {
        // A Vector, because the MIDlet thread adds entries while the test thread reads them.
        java.util.List<String> urls = new java.util.Vector<String>();
        org.microemu.MicroEmulator host = MIDletBridge.getMicroEmulator();
        // Wraps the current host in a proxy: platformRequest calls are recorded and answered false
        // without reaching the host, and every other call is forwarded.
        MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(Emulator.class.getClassLoader(),
                new Class<?>[] { org.microemu.MicroEmulator.class }, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        urls.add((String) args[0]);
                        return false;
                    }
                    return method.invoke(host, args);
                }));
        return urls;
    }

    static int state() {
        GameCanvas canvas = GameCanvas.getInstance();
        synchronized (canvas) {
            return (Integer) get(canvas, "currentState");
        }
    }

    /** Waits until GameCanvas is in the given state, e.g. 2 main menu, 3 game, 5 in-game menu. */
    static void waitForState(int state) {
        waitUntil(() -> state() == state, 30000);
    }

    /** The GameMenu state, e.g. 0 main menu, 15 intro, 16 sound question, 18 first language choice. */
    static int menuState() {
        GameCanvas canvas = GameCanvas.getInstance();
        synchronized (canvas) {
            Object menu = get(canvas, "menu");
            // -2 while the canvas has no menu.
            return menu == null ? -2 : (Integer) get(menu, "currentState");
        }
    }

    static void waitForMenuState(int state) {
        // Also requires canvas state 2, so a menu state read while the canvas is elsewhere does
        // not count.
        waitUntil(() -> state() == 2 && menuState() == state, 30000);
    }

    /** Goes from the first screen to the main menu: English, the intro, sound on. */
    static void toMainMenu() {
        toMainMenu(0, FIRE);
    }

    /** As toMainMenu, choosing the language at the given list index and answering the sound question with the key. */
    static void toMainMenu(int language, int soundAnswer) {
        // A start that asks for the language shows state 18 first; otherwise the intro, 15, comes
        // directly and the language keys are skipped.
        waitUntil(() -> state() == 2 && (menuState() == 18 || menuState() == 15), 30000);
        if (menuState() == 18) {
            for (int i = 0; i < language; i++) {
                press(DOWN);
            }
            press(FIRE);
        }
        waitForMenuState(15);
        // FIRE repeats until the intro leaves state 15, however many presses that takes.
        while (menuState() == 15) {
            press(FIRE);
        }
        waitForMenuState(16);
        press(soundAnswer);
        waitForMenuState(0);
    }

    /** From the main menu with its first item selected, selects the given item and waits for the menu state it leads to. */
    static void openMenuItem(int item, int state) {
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForMenuState(state);
    }

    /** The text of a GameCanvas text chunk. */
    static String textChunk(int id) {
        // The value in the chunk map is an array whose first element is the text.
        return (String) ((Object[]) ((SimpleMap) get(GameCanvas.getInstance(), "textChunks")).get(id))[0];
    }

    static GameMenu menu() {
        return (GameMenu) get(GameCanvas.getInstance(), "menu");
    }

    /** The screen element in the given slot of a menu screen (2, 3 soft keys, 4-7 arrows, 8-17 items). */
    static ScreenElement element(int screen, int slot) {
        return ((ScreenElement[][]) get(menu(), "screens"))[screen][slot];
    }

    static String label(ScreenElement element) {
        return (String) get(element, "text");
    }

    static void tap(ScreenElement element) {
        // Taps the centre of the element's bounds.
        tap((element.getLeft() + element.getRight()) / 2, (element.getTop() + element.getBottom()) / 2);
    }

    /** Exits through the main menu's confirmation and starts a new MIDlet on the same record stores. */
    static GameCanvas restart() {
        GameCanvas old = GameCanvas.getInstance();
        // BACK on the main menu opens the exit confirmation (menu state 3), and FIRE accepts it.
        press(BACK);
        waitForMenuState(3);
        press(FIRE);
        waitUntil(() -> !old.isRunning(), 5000);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // initMIDlet(true) above starts a new MIDlet in the same emulator; this waits for a
        // GameCanvas other than the old one to run.
        waitUntil(() -> GameCanvas.getInstance() != old && GameCanvas.getInstance().isRunning(), 20000);
        return GameCanvas.getInstance();
    }

    static GameLogic logic() {
        return GameCanvas.getInstance().getGameLogic();
    }

    /** The GameLogic state: 1 is the interactive state, 4 the finish, 11 the opening camera flight. */
    static int logicState() {
        GameLogic logic = logic();
        // -2 while no level is loaded.
        return logic == null ? -2 : (Integer) get(logic, "currentState");
    }

    /** The move counter of the running level. */
    static int moves() {
        return (Integer) get(logic(), "movesOnCurrLevel");
    }

    /** The IngameMenu state: 10 the menu, 11 the leave question, 14 the restart question. */
    static int ingameMenuState() {
        return (Integer) get(get(GameCanvas.getInstance(), "ingameMenu"), "currentState");
    }

    /** The device key for a cheat key flag of Config: 8 up, 16 down, 32 left, 64 right. */
    static int keyForCheatFlag(int flag) {
        // Any flag other than 8, 16 or 32 maps to RIGHT.
        return flag == 8 ? UP : flag == 16 ? DOWN : flag == 32 ? LEFT : RIGHT;
    }

    static Block block(int index) {
        return ((Block[]) get(logic(), "blocks"))[index];
    }

    /** True when the level waits for input: interactive state and every enabled block at rest. */
    static boolean levelIdle() {
        if (state() != 3 || logicState() != 1) {
            return false;
        }
        for (Block b : (Block[]) get(logic(), "blocks")) {
            // Disabled blocks are ignored, whatever their animation state.
            if (b.isEnabled() && (b.isMoving() || b.isFalling() || b.isSpawning() || b.isTeleporting() || b.isStartingOrEndingTeleporting())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives one key in a level, as U, D, L, R or F, and waits until its move and all it set off
     * are over, or the level is left.
     */
    static void move(char key) {
        move(key, () -> {
        });
    }

    /** As move(key), running eachPoll on every look at the game while a level runs (under the canvas lock, between ticks). */
    static void move(char key, Runnable eachPoll) {
        // Any character other than U, D, L or R is taken as FIRE.
        int code = key == 'U' ? UP : key == 'D' ? DOWN : key == 'L' ? LEFT : key == 'R' ? RIGHT : FIRE;
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.keyPressed(code);
        // Holds the key for up to 2 s until the game has consumed it, which shows as
        // keysPressedTemp returning to 0.
        waitUntil(() -> {
            if (logic() != null) {
                eachPoll.run();
            }
            return (Integer) get(canvas, "keysPressedTemp") == 0;
        }, 2000);
        canvas.keyReleased(code);
        // Gives the loop one tick after the release before idleness is polled.
        ticks(1);
        waitUntil(() -> {
            // A null logic means the level was left, which ends the wait.
            if (logic() == null) {
                return true;
            }
            eachPoll.run();
            // The wait also ends when the canvas leaves state 3 or the logic reaches the finish
            // state 4.
            return levelIdle() || state() != 3 || logicState() == 4;
        }, 30000);
    }

    /**
     * From the main menu or the level selection, selects level n (it must be unlocked) and waits
     * until the level waits for input.
     */
    static void startLevel(int n) {
        if (menuState() == 0) {
            // Presses UP until the first main-menu item is selected; FIRE on it opens the level
            // selection (menu state 1).
            while ((Integer) get(menu(), "currentMenuItem") != 0) {
                press(UP);
            }
            press(FIRE);
            waitForMenuState(1);
        }
        while ((Integer) get(menu(), "currentLevelNumber") != n) {
            // Steps UP for levels up to 30 and DOWN above 30, one press per level, until
            // currentLevelNumber matches. The loop does not end if level n cannot be selected.
            press(n <= 30 ? UP : DOWN);
        }
        press(FIRE);
        // The 30 s allow for the opening camera flight (logic state 11) before the interactive
        // state.
        waitUntil(Emulator::levelIdle, 30000);
    }

    /** The solution of level n, as recorded in src/test/resources/solutions.txt. */
    static String solution(int n) {
        // try-with-resources closes the reader on every path, including the early return.
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(Emulator.class.getResourceAsStream("/solutions.txt")))) {
            for (String line; (line = reader.readLine()) != null;) {
                // Lines read n=moves. The '=' in the prefix keeps level 1 from matching the line
                // of level 10.
                if (line.startsWith(n + "=")) {
                    return line.substring(line.indexOf('=') + 1);
                }
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException("no solution for level " + n);
    }

    static void play(String moves) {
        for (int i = 0; i < moves.length(); i++) {
            move(moves.charAt(i));
        }
    }

    static void press(int keyCode) {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.keyPressed(keyCode);
        // Holds for two ticks and waits two after the release, so a game tick falls within each
        // phase.
        ticks(2);
        canvas.keyReleased(keyCode);
        ticks(2);
    }

    static void tap(int x, int y) {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.pointerPressed(x, y);
        // The release follows the press at once; the four ticks after it give the game time to
        // handle the tap.
        canvas.pointerReleased(x, y);
        ticks(4);
    }

    static void drag(int x1, int y1, int x2, int y2) {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.pointerPressed(x1, y1);
        // Four drag events at quarter steps: from x 0 to 100 they go to 25, 50, 75 and 100.
        for (int i = 1; i <= 4; i++) {
            canvas.pointerDragged(x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        canvas.pointerReleased(x2, y2);
        ticks(4);
    }

    /** Waits about n game ticks of 50 ms. */
    static void ticks(int n) {
        try {
            Thread.sleep(50L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Image screenshot() {
        // 320 by 480, the screen size the tests work with.
        Image image = Image.createImage(320, 480);
        Graphics g = image.getGraphics();
        synchronized (GameCanvas.getInstance()) {
            // Painted under the canvas lock, so no tick changes the game in the middle of the
            // paint.
            GameCanvas.getInstance().paint(g);
        }
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the mask drops alpha and leaves 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /**
     * Any reflection failure, including a missing field, is rethrown as a RuntimeException.
     */
    static Object get(Object target, String field) {
        try {
            Field f = findField(target.getClass(), field);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String field, Object value) {
        try {
            findField(target.getClass(), field).set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        // Walks up the superclass chain, so fields declared private in a superclass are found as
        // well; setAccessible opens them.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Polled by waitUntil, under the canvas lock once a canvas exists.
     */
    interface Condition {
        boolean holds();
    }

    private static boolean holdsLocked(Condition condition) {
        GameCanvas canvas = GameCanvas.getInstance();
        // Before start has created a canvas, the condition runs without a lock.
        if (canvas == null) {
            return condition.holds();
        }
        synchronized (canvas) {
            return condition.holds();
        }
    }

    /**
     * Waits until the condition holds, looking at the game while holding the canvas lock, as the
     * game's tick and paint do, so that no look falls between a state change and its enter handler.
     */
    static void waitUntil(Condition condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!holdsLocked(condition)) {
            if (System.currentTimeMillis() > end) {
                // On timeout, a last update more than 1 s old is reported as a stopped game loop,
                // together with the canvas and menu states.
                long last = (Long) get(GameCanvas.getInstance(), "lastUpdateTime");
                throw new AssertionError("timed out; the game loop " + (System.currentTimeMillis() - last > 1000 ? "has stopped" : "runs")
                        + ", state " + state() + ", menu state " + menuState());
            }
            ticks(1);
        }
    }
}

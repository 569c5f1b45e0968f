/*
 * Each constructor call overwrites the static Gdx.gl, gl20, files, audio, graphics, input and app,
 * so the device built last serves every game. Graphics, input and app are proxies built by
 * proxy(), so an unhandled call gets the zero value of its return type. start() creates the game
 * and renders a second of frames. The touch and key helpers store the point for getX and getY,
 * then call the InputProcessor the game registered. Tests reach private game state through
 * field().
 */
package go.play.matchx;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import go.play.matchx.common.screen.ScreenBase;
import go.play.services.GameServices;

/**
 * Test stand-in for the phone: a GL20 that does nothing (shaders compile and link), a 480x800
 * screen at 60 frames a second, a touch screen that reports the point a test taps, and
 * preferences in a folder of the test's own. The game runs on the test's thread, a frame a call.
 * Its GameServices record each call as "name[arguments]".
 */
public final class HeadlessDevice {
    public final File preferencesFolder;
    public final List<String> serviceCalls = new ArrayList<>();
    /**
     * Only the two id getters return something, taken from LevelData. Every other call is recorded
     * as its name followed by Arrays.deepToString of its arguments, so a call without arguments
     * reads like "showAchievements[]".
     */
    public final GameServices services = (GameServices) Proxy.newProxyInstance(GameServices.class.getClassLoader(),
        new Class<?>[]{GameServices.class}, (proxy, method, args) -> {
            if (method.getName().equals("getAchievementIds")) return LevelData.achievementIds;
            if (method.getName().equals("getLeaderboardIds")) return LevelData.leaderboardIds;
            serviceCalls.add(method.getName() + Arrays.deepToString(args == null ? new Object[0] : args));
            return null;
        });
    public AbstractMainGame game;
    public boolean exited;
    private int touchX;
    private int touchY;
    private InputProcessor processor;

    public HeadlessDevice(File preferencesFolder) {
        this.preferencesFolder = preferencesFolder;
        GdxNativesLoader.load();
        // glCreateShader and glCreateProgram hand back handle 1. Any other GL call returns the
        // zero value of its return type.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "glCreateShader":
                    case "glCreateProgram":
                        return 1;
                    case "glGetShaderiv":
                    case "glGetProgramiv":
                        // For a compile or link status query, 1 is written into the result buffer,
                        // so shader setup sees success. Other queries leave the buffer untouched.
                        if ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)
                            ((IntBuffer) args[2]).put(0, 1);
                        return null;
                    default:
                        return defaultValue(method.getReturnType());
                }
            });
        Gdx.files = new HeadlessFiles();
        Gdx.audio = new MockAudio();
        // Size and delta are fixed. Every other Graphics query answers null, which proxy() turns
        // into the return type's zero value.
        Gdx.graphics = proxy(Graphics.class, (name, args) -> {
            switch (name) {
                case "getWidth":
                case "getBackBufferWidth":
                    return 480;
                case "getHeight":
                case "getBackBufferHeight":
                    return 800;
                case "getDeltaTime":
                    return 1 / 60f;
                default:
                    return null;
            }
        });
        Gdx.input = proxy(Input.class, (name, args) -> {
            switch (name) {
                case "getX":
                    return touchX;
                case "getY":
                    return touchY;
                case "getCurrentEventTime":
                    // Event times come from the real clock, not from the number of frames
                    // rendered.
                    return System.nanoTime();
                case "setInputProcessor":
                    // The game's processor is kept here. The touch and key helpers call it
                    // directly, so they need a game that has already set one.
                    processor = (InputProcessor) args[0];
                    return null;
                case "getInputProcessor":
                    return processor;
                default:
                    return null;
            }
        });
        Gdx.app = proxy(Application.class, (name, args) -> {
            switch (name) {
                case "getPreferences":
                    // Each call makes new preferences over a file with that name in
                    // preferencesFolder. A later device on the same folder therefore reads
                    // whatever an earlier one flushed.
                    return new HeadlessPreferences(new HeadlessFileHandle(
                        new File(preferencesFolder, (String) args[0]), com.badlogic.gdx.Files.FileType.Absolute));
                case "getType":
                    return Application.ApplicationType.HeadlessDesktop;
                case "exit":
                    // exit only sets the flag, and the game keeps running.
                    exited = true;
                    return null;
                // Posted work runs at once on the caller's thread instead of waiting for the next
                // frame.
                case "postRunnable":
                    ((Runnable) args[0]).run();
                    return null;
                default:
                    return null;
            }
        });
    }

    public AbstractMainGame start(AbstractMainGame newGame) {
        game = newGame;
        // create() must come before any render. The second of frames that follows lets the opening
        // screen settle before a test taps it.
        game.create();
        seconds(1);
        return game;
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) game.render();
    }

    public void seconds(double seconds) {
        // Frames are rounded up at a fixed 1/60 s: seconds(1) renders 60 frames, seconds(0.5)
        // renders 30, and seconds(0.01) still renders 1.
        frames((int) Math.ceil(seconds * 60));
    }

    // the screen the game shows now
    public ScreenBase screen() {
        return (ScreenBase) field(game, "screen");
    }

    // a field that the game keeps to itself
    public static Object field(Object target, String name) {
        // The search climbs from the runtime class through its superclasses, and the first class
        // that declares the name wins.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // No class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }

    // a finger down and up at a point of the 480x800 screen
    public void tap(int x, int y) {
        // No frame is rendered between down and up, so the game sees both within the same frame.
        touchDown(x, y);
        touchUp(x, y);
    }

    public void touchDown(int x, int y) {
        touchX = x;
        touchY = y;
        processor.touchDown(x, y, 0, 0);
    }

    public void touchDragged(int x, int y) {
        touchX = x;
        touchY = y;
        processor.touchDragged(x, y, 0);
    }

    public void touchUp(int x, int y) {
        touchX = x;
        touchY = y;
        processor.touchUp(x, y, 0, 0);
    }

    public void key(int keyCode) {
        // As with tap, no frame is rendered between the press and the release.
        processor.keyDown(keyCode);
        processor.keyUp(keyCode);
    }

    private interface Answer {
        Object answer(String name, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object value = answer.answer(method.getName(), args);
            // A null answer means "use the default", so a method that really returns null must
            // answer null for an object type.
            return value != null ? value : defaultValue(method.getReturnType());
        });
    }

    /**
     * Only boolean, int, long, float and double get a zero value. Every other type, boxed types
     * included, gets null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }
}

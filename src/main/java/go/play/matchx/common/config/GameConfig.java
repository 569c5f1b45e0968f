package go.play.matchx.common.config;

import com.badlogic.gdx.Gdx;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * The game's texts, looked up by key in data/texts.properties; a key without a text stands for
 * itself.
 */
public final class GameConfig {
    private static GameConfig instance;
    private final Properties texts = new Properties();

    private GameConfig() {
        try (Reader reader = Gdx.files.internal("data/texts.properties").reader("UTF-8")) {
            texts.load(reader);
        } catch (IOException e) {
            // A missing or unreadable file makes the first getInstance call throw.
            throw new IllegalStateException(e);
        }
    }

    public static GameConfig getInstance() {
        // Created on first call, so the file is read once, and Gdx.files must be ready by then.
        if (instance == null) instance = new GameConfig();
        return instance;
    }

    public String getText(String key) {
        return texts.getProperty(key, key);
    }
}

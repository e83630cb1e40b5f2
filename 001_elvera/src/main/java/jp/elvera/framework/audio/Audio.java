/*
 * Plays a sound resource from the classpath without blocking. loadAndPlayAudio looks the path up
 * through the class loader, decodes it with javax.sound.sampled, opens a Clip for the stream's
 * format and starts it. Playback goes on after the method returns, and a listener closes the clip
 * once it stops. A missing resource and the caught decoding and line errors are logged as warnings
 * and swallowed, so playback problems do not reach the caller as those exceptions.
 */
package jp.elvera.framework.audio;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class Audio {
    /**
     * Classpath-relative resource path to pass to loadAndPlayAudio.
     */
    public static final String COMPLETED = "Sound/complete.wav";
    private static final Logger LOGGER = Logger.getLogger(Audio.class.getName());
    private final ClassLoader classLoader;

    public Audio() {
        // Resources are resolved through this class's loader, so paths are taken relative to the
        // classpath root.
        classLoader = getClass().getClassLoader();
    }

    public void loadAndPlayAudio(final String path) {
        // データの読み込み
        AudioInputStream ais = null;
        try {
            URL url = classLoader.getResource(path);
            // A missing resource gives null rather than an exception, so it is logged and playback
            // is skipped.
            if (url == null) {
                LOGGER.log(Level.WARNING, "Failed to play sound file(" + path + ")");
                return;
            }
            ais = AudioSystem.getAudioInputStream(url);
            // 再生に使用するデータのフォーマットを取り出す
            AudioFormat format = ais.getFormat();
            // 取り出したフォーマットをもとにDataLine.Infoを作成する
            DataLine.Info info = new DataLine.Info(Clip.class, format);
            // clipを作成する
            Clip sound = (Clip) AudioSystem.getLine(info);

            // 再生終了時に呼び出す LineListenerを追加する
            sound.addLineListener(new LineListener() {
                public void update(LineEvent e) {
                    // Only STOP is handled: it fires when playback reaches the end or the clip is
                    // stopped. Closing the line there frees it, since only this method's local
                    // variable refers to the clip.
                    if (e.getType() == LineEvent.Type.STOP) {
                        // STOPが呼ばれた場合はclipを閉じる
                        e.getLine().close();
                    }
                }
            });

            // 処理対象のデータを指定
            sound.open(ais);
            // 再生
            sound.start();
        } catch (UnsupportedAudioFileException e1) {
            LOGGER.log(Level.WARNING, "Failed to play sound file(" + path + ")", e1);
        } catch (IOException e1) {
            LOGGER.log(Level.WARNING, "Failed to play sound file(" + path + ")", e1);
        } catch (LineUnavailableException e) {
            LOGGER.log(Level.WARNING, "Failed to play sound file(" + path + ")", e);
        } catch (IllegalArgumentException e) {
            // AudioSystem.getLine throws this when no line supports the requested Clip format.
            LOGGER.log(Level.WARNING, "Failed to play sound file(" + path + ")", e);
        } finally {
            // After a successful open, the clip holds its own copy of the data, so closing the
            // stream here does not cut playback short.
            if (ais != null) {
                try {
                    ais.close();
                    ais = null;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
}

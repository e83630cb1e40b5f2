/*
 * Checks for and downloads application updates. prepare picks a platform name, fetches the
 * matching updater description and records whether a newer version exists. download and
 * getLatestVersion then read that stored Updater, so prepare must complete first.
 */
package jp.elvera.model.updater;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import jp.elvera.exception.UnsupportedPlatformException;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.SubioVersion;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;

public class UpdateController {

    private static final int RETRY_TIMES = 4;

    private Updater updater;
    /**
     * Null until prepare succeeds, then LATEST or UPDATABLE.
     */
    private UpdateState updateState;

    public UpdateState getUpdateState() {
        return updateState;
    }

    public Completable prepare() {

        // The body runs only when the Completable is subscribed, and it blocks on the service call
        // in the subscribing thread.
        return Completable.create(emitter -> {
            String platform;

            if (SystemUtils.IS_OS_MAC_OSX) {
                // An aarch64 or arm64 architecture selects the separate arm_mac updater.
                if (SystemUtils.OS_ARCH.equals("aarch64") || SystemUtils.OS_ARCH.contains("arm64")) {
                    platform = "arm_mac";
                } else {
                    platform = "mac";
                }
            } else if (SystemUtils.IS_OS_WINDOWS && is64bitArch()) {
                platform = "win64";
            } else {
                emitter.onError(new IllegalStateException("This platform is not supported."));
                return;
            }

            try {
                this.updater = UpdaterServiceFactory.create()
                        .property(platform)
                        .timeout(3, TimeUnit.SECONDS)
                        .retry(RETRY_TIMES)
                        .blockingGet();
                if (this.updater.outdated()) {
                    this.updateState = UpdateState.UPDATABLE;
                } else {
                    this.updateState = UpdateState.LATEST;
                }
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
            emitter.onComplete();
        });
    }

    /**
     * Reads the download link from the updater stored by prepare, so prepare must succeed first.
     * The file is saved under a fixed name in the temporary directory, replacing any earlier
     * download.
     */
    public File download() throws UnsupportedPlatformException, IOException {
        final String filename;
        if (SystemUtils.IS_OS_WINDOWS) {
            filename = "updater.zip";
        } else if (SystemUtils.IS_OS_MAC_OSX) {
            filename = "updater.dmg";
        } else {
            throw new UnsupportedPlatformException();
        }

        //download
        ResponseBody body =
                UpdaterServiceFactory.create()
                        .download(this.updater.href)
                        .retry(RETRY_TIMES)
                        .subscribeOn(Schedulers.computation())
                        .blockingGet();

        //Save
        try (ResponseBody responseBody = body) {
            Path target =
                    Paths.get(IOUtils.getTemporaryDirectory().getPath(), filename);
            Files.copy(responseBody.byteStream(), target, StandardCopyOption.REPLACE_EXISTING);
            return target.toFile();
        }
    }

    public SubioVersion getLatestVersion() {
        // Throws NullPointerException if prepare has not yet stored an updater.
        Validate.notNull(this.updater, "The updater must not be null");
        return this.updater.version();
    }

    /**
     * For example, os.arch "amd64" passes even on a JVM whose data model is 32, while "x86" passes
     * only on a JVM whose data model is 64.
     */
    private boolean is64bitArch() {
        return Objects.equals(StringUtils.trim(System.getProperty("sun.arch.data.model")), "64") ||
                StringUtils.endsWith(StringUtils.trim(SystemUtils.OS_ARCH), "64");
    }

    public enum UpdateState {
        LATEST, UPDATABLE
    }
}
